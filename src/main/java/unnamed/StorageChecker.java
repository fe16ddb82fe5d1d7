/*
 * Reports whether external storage can be read, from Environment's storage state.
 */
package unnamed;

import android.os.Environment;

public class StorageChecker {

	/** External storage is mounted, read-only included. */
	public boolean isReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
