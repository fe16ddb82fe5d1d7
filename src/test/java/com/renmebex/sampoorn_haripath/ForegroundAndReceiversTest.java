/*
 * Checks the notification's title at each kind of playlist, what stop and destroy leave behind,
 * and the receivers' pauses. Receivers run only when the main looper idles. Their service starts
 * are then fed to onStartCommand by broadcast, since nothing else delivers them.
 */
package com.renmebex.sampoorn_haripath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerActivity;
import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The notification, stop and destroy, and the pausing receivers. */
public class ForegroundAndReceiversTest extends Host {

	private String notificationTitle() {
		Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(2);
		// Null once the notification with id 2 is cancelled or was never posted.
		return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void startingTheServicePutsItInTheForeground() {
		// An intent without the pauseAudio extra is a plain start, which must go to the foreground
		// under the app's label.
		service.onStartCommand(new Intent(service, MusicPlayerService.class), 0, 1);
		assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(service.getString(R.string.app_label),
				shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theNotificationNamesWhatPlays() throws Exception {
		play("Chapter01", 0);
		assertEquals("Chapter01", notificationTitle());
		// A nonzero bookmark start adds Bookmark to the title; adding an end as well, as below,
		// gives HighLight.
		player.loadPlaylist(book, "Chapter02", 5000, 0, 0, 0);
		player.playChapterAt(0);
		assertEquals("Chapter02 - Bookmark", notificationTitle());
		player.loadPlaylist(book, "Chapter02", 5000, 9000, 0, 0);
		player.playChapterAt(0);
		assertEquals("Chapter02 - HighLight", notificationTitle());
	}

	@Test
	public void stopCancelsTheNotificationAndDestroyStopsTheService() throws Exception {
		play("Chapter01", 0);
		player.stop();
		assertFalse(player.isPlaying());
		assertNull(notificationTitle());
		// Playing again before destroy checks that destroy halts an active player, clears the
		// static playlist and stops the service.
		player.playChapterAt(0);
		player.destroy();
		assertFalse(player.isPlaying());
		assertNull(MusicPlayerService.playlist);
		assertFalse(player.isPlaylistReady());
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();
		// Only onDestroy releases the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
	}

	@Test
	public void aRingingPhoneOrAnUnpluggedHeadsetPausesPlayback() throws Exception {
		// The pause path sets the static button's image, so the test supplies one and clears it at
		// the end, since statics outlive a test.
		MusicPlayerActivity.playButton = new ImageButton(service);
		play("Chapter01", 0);
		// Idle is the one phone state that must not pause.
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertTrue(player.isPlaying());
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play_xml,
				shadowOf(MusicPlayerActivity.playButton.getDrawable()).getCreatedFromResId());
		// Resumed first, so the headset unplug has playback to pause.
		assertTrue(player.resume());
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(player.isPlaying());
		MusicPlayerActivity.playButton = null;
	}

	/** Sends the broadcast and, as the host, hands the receivers' service starts to the service. */
	private void broadcast(Intent intent) {
		service.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		deliverStarts();
	}
}
