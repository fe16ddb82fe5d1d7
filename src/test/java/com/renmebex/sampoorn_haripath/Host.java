/*
 * Prepares each test. It resets the service's static playlist state, marks storage mounted, builds
 * and creates the service, and makes the three track files with known durations. Subclasses drive
 * the service through its binder field. deliverStarts does the system's part by running queued
 * service starts.
 */
package com.renmebex.sampoorn_haripath;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import unnamed.MusicPlayerService2;

/**
 * The host's part, as a device would do it: storage, the decoder's durations, started services.
 * Each test starts with the service built and the shipped book's track files made.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	static final int DURATION = 60000;
	MusicPlayerService service;
	MusicPlayerService2.Stub player;
	String book;

	@Before
	public void startService() throws IOException {
		// These statics outlive a test, so each test starts with no playlist at index 0.
		MusicPlayerService.playlist = null;
		MusicPlayerService.playlistReady = false;
		MusicPlayerService.chapterIndex = 0;
		// Mounted makes StorageChecker report readable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = Robolectric.buildService(MusicPlayerService.class).create().get();
		player = service.binder;
		book = service.getString(R.string.paid_book_name);
		for (int no = 1; no <= 3; no++) {
			// The files are empty; playback relies on the MediaInfo registered in track.
			track("chapter0" + no).createNewFile();
		}
	}

	/** The track file's place, its duration known to the host's player. */
	File track(String fileName) {
		File file = new File(service.getExternalFilesDir(".system data/SO/android/secured/" + book), fileName + ".sof");
		// The shadow player reports DURATION for this path and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(DURATION, 0));
		return file;
	}

	/** Hands the intents started for the service to its onStartCommand. */
	void deliverStarts() {
		Intent intent;
		// Loops until the queue is empty, so starts queued while handling a start are delivered
		// too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** Loads the whole book and plays the chapter at that index, as the player screen does. */
	void play(String chapter, int index) throws Exception {
		// A false load fails the test before anything plays.
		assertTrue(player.loadPlaylist(book, chapter, 0, 0, 0, 0));
		player.playChapterAt(index);
	}
}
