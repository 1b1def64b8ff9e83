package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateReceiver extends BroadcastReceiver {
	// One listener for the process, registered at the first broadcast: each broadcast gets a new receiver.
	private static CallStateListener callStateListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The first received broadcast registers a CallStateListener for call-state changes.
		if (callStateListener == null) {
			callStateListener = new CallStateListener();
			tel.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
