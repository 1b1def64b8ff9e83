// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// its log.
package com.amazon.device.ads;

import android.util.Log;

public final class DtbLog {
    private static final String TAG = "DTB";

    private DtbLog() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
