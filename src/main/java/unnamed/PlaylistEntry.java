/*
 * Wraps one chapter as an element of the service's playlist.
 */
package unnamed;

public class PlaylistEntry {

	public final Chapter chapter;

	public PlaylistEntry(Chapter chapter) {
		this.chapter = chapter;
	}
}
