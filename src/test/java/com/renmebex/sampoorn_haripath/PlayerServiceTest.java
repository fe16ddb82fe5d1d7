/*
 * Exercises the service through its binder with no screen open. It covers loading, skipping,
 * repeat modes, track completion, missing files, seeking, bookmarks and highlights, state queries,
 * volume and storage loss. Time passes only when a test idles the main looper, so completion and
 * seek callbacks run at those points.
 */
package com.renmebex.sampoorn_haripath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.TimeConverter;

/** Playback, repeat, seeking, bookmarks and highlights, the caller's state and storage loss, through the service's own binder. */
public class PlayerServiceTest extends Host {

	private static final String MISSING = "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.";

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wholeBookLoadPicksTheNamedChapter() throws Exception {
		// Before any load the index is -1; a whole-book load picks the named chapter's index, 2
		// for chapter03, and an unknown book loads nothing.
		assertEquals(-1, player.getChapterIndex());
		assertTrue(player.loadPlaylist(book, "chapter03", 0, 0, 0, 0));
		assertEquals(3, MusicPlayerService.playlist.length);
		assertEquals(2, player.getChapterIndex());
		assertFalse(player.loadPlaylist("No such book", "Chapter01", 0, 0, 0, 0));
	}

	@Test
	public void skipsChaptersAndWrapsInRepeatModeOne() throws Exception {
		play("Chapter01", 0);
		// Skipping past either end without repeat only shows a toast; in repeat mode 1 the skips
		// wrap, 03 to 01 and back again.
		player.skipPrevious();
		assertEquals("First Track", toast());
		player.skipNext();
		player.skipNext();
		assertEquals("Chapter03", player.getChapterName());
		player.skipNext();
		assertEquals("Last Track", toast());
		player.cycleRepeatMode();
		player.skipNext();
		assertEquals("Chapter01", player.getChapterName());
		player.skipPrevious();
		assertEquals("Chapter03", player.getChapterName());
		assertTrue(player.isPlaying());
	}

	@Test
	public void repeatModeCyclesAndToggles() throws Exception {
		// cycleRepeatMode goes 0, 1, 2, 0; toggleRepeatChapter switches between 0 and 2, and from
		// mode 1 it gives 0.
		int[] cycle = { 1, 2, 0 };
		for (int mode : cycle) {
			player.cycleRepeatMode();
			assertEquals(mode, player.getRepeatMode());
		}
		player.toggleRepeatChapter();
		assertEquals(2, player.getRepeatMode());
		player.toggleRepeatChapter();
		assertEquals(0, player.getRepeatMode());
		player.cycleRepeatMode();
		player.toggleRepeatChapter();
		assertEquals(0, player.getRepeatMode());
	}

	@Test
	public void trackEndGoesOnWrapsOrRepeatsByRepeatMode() throws Exception {
		play("Chapter02", 1);
		// Mode 0 moves 02 to 03 and stops after the last chapter; mode 1 wraps 03 to 01; mode 2
		// plays 01 again.
		finishTrack();
		assertEquals("Chapter03", player.getChapterName());
		finishTrack();
		assertFalse(player.isPlaying());
		player.playChapterAt(2);
		player.cycleRepeatMode();
		finishTrack();
		assertEquals("Chapter01", player.getChapterName());
		player.cycleRepeatMode();
		finishTrack();
		assertEquals("Chapter01", player.getChapterName());
		assertTrue(player.isPlaying());
	}

	private void finishTrack() {
		// Advancing the looper by the track's length lets the shadow player complete it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
	}

	/** The caller's seek; the host's player completes it on the main looper. */
	private void seek(int millis) throws Exception {
		player.seekTo(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingTrackFilesAreSkippedBothWays() throws Exception {
		// With 02 gone, skips step over it both ways; once no later file exists the skip toasts
		// MISSING and stops, and with every file gone repeat mode finds none either.
		track("chapter02").delete();
		play("Chapter01", 0);
		player.skipNext();
		assertEquals("Chapter03", player.getChapterName());
		player.skipPrevious();
		assertEquals("Chapter01", player.getChapterName());
		assertTrue(player.isPlaying());
		track("chapter03").delete();
		player.skipNext();
		assertEquals(MISSING, toast());
		assertFalse(player.isPlaying());
		track("chapter01").delete();
		player.cycleRepeatMode();
		player.skipNext();
		player.skipPrevious();
		assertEquals(MISSING, toast());
		assertFalse(player.isPlaying());
	}

	@Test
	public void seeksAndReseeksToABookmarkStart() throws Exception {
		play("Chapter01", 0);
		seek(20000);
		assertEquals(20000, player.getPosition());
		// A start of 30000 makes a one-chapter bookmark playlist that plays from there once the
		// seek completes.
		assertTrue(player.loadPlaylist(book, "Chapter02", 30000, 0, 0, 0));
		player.playChapterAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player.getPosition());
		ShadowMediaPlayer decoder = shadowOf(service.mediaPlayer);
		// A seek completion at another position is sent back to the bookmark start.
		decoder.setCurrentPosition(1000);
		decoder.invokeSeekCompleteListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player.getPosition());
	}

	@Test
	public void bookmarkPlaylistHoldsOneChapterWithItsRange() throws Exception {
		assertTrue(player.loadPlaylist(book, "Chapter02", 5000, 9000, 4, 7));
		assertEquals(1, MusicPlayerService.playlist.length);
		// getNowPlaying gives index, name, book, start, end and chapter number, all as text.
		assertArrayEquals(new String[] { "0", "Chapter02", book, "5000", "9000", "2" }, player.getNowPlaying());
		assertEquals(5000, player.getBookmarkPosition());
		assertEquals(9000, player.getBookmarkEnd());
		assertEquals(4, player.getStartOffset());
		assertEquals(7, player.getEndOffset());
		assertFalse(player.loadPlaylist(book, "No such chapter", 5000, 0, 0, 0));
	}

	@Test
	public void addsABookmarkOnceAndAHighlight() throws Exception {
		// Without a playlist there is no chapter to bookmark.
		assertFalse(player.addBookmark(1000, 0));
		play("Chapter01", 0);
		assertTrue(player.addBookmark(65000, 0));
		// A second bookmark at the same position is refused with a toast.
		assertFalse(player.addBookmark(65000, 0));
		assertEquals("This bookmark already exists.", toast());
		assertTrue(player.addHighlight(10000, 20000, 0));
		assertEquals(2, service.database.getBookmarks(book, "Chapter01").size());
		// Chapter01 holds a bookmark and a highlight, while Chapter02 holds none.
		assertTrue(player.hasMoreThanOneEntry("Chapter01"));
		assertFalse(player.hasMoreThanOneEntry("Chapter02"));
	}

	@Test
	public void findsTheHighlightAtThePosition() throws Exception {
		play("Chapter01", 0);
		assertTrue(player.addHighlight(10000, 20000, 0));
		player.playChapterAt(0);
		seek(15000);
		// 15000 lies in the highlight from 10000 to 20000, whose start is stored as 0:00:10; at
		// 25000 none matches, and a bookmark with an empty start and a null note comes back.
		assertEquals("0:00:10", player.getCurrentBookmark().getStartTime());
		assertEquals("", player.getBookmarkNote());
		seek(25000);
		assertEquals("", player.getCurrentBookmark().getStartTime());
		assertNull(player.getBookmarkNote());
	}

	@Test
	public void playsABookmarkEntryInItsChapter() throws Exception {
		play("Chapter01", 0);
		player.skipNext();
		// playBookmark switches chapter and seeks, with a toast that names the chapter; position 0
		// works too.
		assertTrue(player.playBookmark(book, "Chapter02", 30000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chapter02", player.getChapterName());
		assertEquals(30000, player.getPosition());
		assertEquals("Playing Bookmark : Chapter02", toast());
		assertTrue(player.playBookmark(book, "Chapter03", 0));
		assertEquals("Chapter03", player.getChapterName());
	}

	@Test
	public void reportsItsStateToACaller() throws Exception {
		// Every query gives an empty value before a playlist is loaded.
		assertNull(player.getCurrentTitle());
		assertNull(player.getNowPlaying());
		assertEquals(-1, player.getChapterId());
		assertEquals(0, player.getDuration());
		assertFalse(player.isPlaylistReady());
		play("Chapter02", 1);
		assertEquals("Chapter 2", player.getCurrentTitle());
		assertArrayEquals(new String[] { "1", "Chapter02", book, "0", "0", "2" }, player.getNowPlaying());
		// The duration is the DURATION that Host registered for the track.
		assertEquals(DURATION, player.getDuration());
		assertEquals(1, player.getChapterIndex());
		assertEquals(MusicPlayerService.playlist[1].chapter.getId(), player.getChapterId());
		assertTrue(player.isPlaylistReady());
		assertTrue(player.isStarted());
		assertEquals(track("chapter02").getAbsolutePath(), player.getTrackPath());
		player.setMuted(true);
		assertTrue(player.isMuted());
	}

	@Test
	public void setsThePlayerToTheSystemVolume() throws Exception {
		play("Chapter01", 0);
		service.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.applySystemVolume();
		// The stream's volume index, 5, is expected as the player's left volume unchanged.
		assertEquals(5f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
	}

	@Test
	public void unreadableStorageStopsThePlayer() throws Exception {
		play("Chapter01", 0);
		// Removing storage makes the next skip toast, stop playback, clear the static playlist and
		// stop the service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		player.skipNext();
		assertEquals("Cannot Read From External Storage, Stopping Audiobook Player.", toast());
		assertFalse(player.isPlaying());
		assertNull(MusicPlayerService.playlist);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void convertsTimeTextToMillis() throws Exception {
		// 1:02:05 is 3725 s; two-part text reads as minutes and seconds; empty text is 0.
		assertEquals(3_725_000, TimeConverter.toMillis("1:02:05"));
		assertEquals(65_000, TimeConverter.toMillis("01:05"));
		assertEquals(0, TimeConverter.toMillis(""));
	}
}
