/*
 * Wires the launcher, the player screen and the service together the way a device would. Host
 * builds the service, and the binder is registered here so that binding reaches it. Queued service
 * starts are handed over by deliverStarts, and the screen is built from the intent the list
 * started.
 */
package com.renmebex.sampoorn_haripath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerActivity;
import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher lists the chapters, a tap plays one, the button pauses and resumes. */
public class AppTest extends Host {

	@Test
	public void launchListsChaptersAndATapPlaysOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the service's own binder, so the screen's bindService connects to the instance
		// Host built.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicPlayerService.class), service.onBind(null));

		ChapterListActivity list = Robolectric.setupActivity(ChapterListActivity.class);
		assertEquals(3, ChapterListActivity.dataAdapter.getCount());
		assertEquals("Chapter 2", ChapterListActivity.dataAdapter.getItem(1));
		shadowOf(list.getListView()).performItemClick(1);

		// Built from the intent the tap started, so the screen carries that chapter's name and
		// index.
		MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Idling delivers onServiceConnected, which loads and plays; deliverStarts then runs the
		// screen's startService, which puts the service in the foreground.
		shadowOf(Looper.getMainLooper()).idle();
		deliverStarts();
		assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
		assertTrue(player.isPlaying());
		assertEquals("Chapter02", player.getChapterName());
		assertEquals("Chapter 2", ((TextView) screen.findViewById(R.id.chapter_title)).getText().toString());
		assertEquals(R.drawable.btn_pause_xml, image());

		MusicPlayerActivity.playButton.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play_xml, image());
		MusicPlayerActivity.playButton.performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.btn_pause_xml, image());
	}

	private static int image() {
		// Reads the drawable resource that the button's current image was made from.
		return shadowOf(MusicPlayerActivity.playButton.getDrawable()).getCreatedFromResId();
	}
}
