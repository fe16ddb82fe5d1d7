/*
 * Both methods go through whole seconds: toText drops leftover milliseconds and always writes
 * hours, so 65000 ms gives 0:01:05.
 */
package unnamed;

import java.util.Locale;

/**
 * Converts between milliseconds and the time text kept for bookmarks: {@code H:MM:SS} or {@code MM:SS}.
 */
public class TimeConverter {

	/** Empty text is 0. */
	public static long toMillis(String time) {
		long seconds = 0;
		if (!time.isEmpty()) {
			for (String part : time.split(":")) {
				// Each part multiplies the running total by 60 and adds itself, so 1:02:05 gives
				// 62, then 3725 s, then 3725000 ms.
				seconds = seconds * 60 + Long.parseLong(part.trim());
			}
		}
		return seconds * 1000;
	}

	public static String toText(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
