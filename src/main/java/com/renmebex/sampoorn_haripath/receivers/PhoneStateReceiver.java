/*
 * Sends the service a pause request through HeadsetPlugReceiver.pausePlayer when the phone starts
 * a call or rings.
 */
package com.renmebex.sampoorn_haripath.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import unnamed.HeadsetPlugReceiver;

/** An outgoing call, a ringing phone or a call taken pauses the player; idle does nothing. */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Calling equals on the constants keeps a missing state extra, which is null, from
		// throwing.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
				|| TelephonyManager.EXTRA_STATE_RINGING.equals(state)
				|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			HeadsetPlugReceiver.pausePlayer(context, "PhoneStateReceiver");
		}
	}
}
