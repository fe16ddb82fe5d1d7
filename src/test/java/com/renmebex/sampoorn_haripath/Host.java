package com.renmebex.sampoorn_haripath;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The host's part, as a device would do it: storage, the decoder's durations, started services. */
final class Host {

	static final int DURATION = 60000;

	/** Mounts external storage, builds the service and makes the shipped book's track files. */
	static MusicPlayerService startService() throws IOException {
		MusicPlayerService.playlist = null;
		MusicPlayerService.playlistReady = false;
		MusicPlayerService.chapterIndex = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		for (int no = 1; no <= 3; no++) {
			track(service, "chapter0" + no).createNewFile();
		}
		return service;
	}

	/** The track file's place, its duration known to the host's player. */
	static File track(MusicPlayerService service, String fileName) {
		File file = new File(service.getExternalFilesDir(".system data/SO/android/secured/"
				+ service.getString(R.string.paid_book_name)), fileName + ".sof");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(DURATION, 0));
		return file;
	}

	/** Hands the intents started for the service to its onStartCommand. */
	static void deliverStarts(MusicPlayerService service) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}
}
