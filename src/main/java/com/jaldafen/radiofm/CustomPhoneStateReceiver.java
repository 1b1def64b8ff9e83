package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each received broadcast registers a new CallStateListener for call-state changes.
		tel.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}
}
