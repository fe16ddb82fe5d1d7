/*
 * Turns a headset unplug, and requests from PhoneStateReceiver, into a pause request started on
 * MusicPlayerService.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

/** Unplugging the headset pauses the player. */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A state of 0 means unplugged; plugging in, or a missing extra read as -1, is ignored.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0) {
			pausePlayer(context, "HeadPhoneIntentReceive");
		}
	}

	/** Starts the service with the extras that its onStartCommand reads as a pause request. */
	public static void pausePlayer(Context context, String calledFrom) {
		context.startService(new Intent(context, MusicPlayerService.class)
				.putExtra("calledFrom", calledFrom)
				.putExtra("pauseAudio", true));
	}
}
