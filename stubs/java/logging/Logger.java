// Stand-in for the Amazon Publisher Services SDK's logger (com.amazon.android:aps-sdk, not served by the
// registry), under the name the code gives it.
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void error(String message) {
        Log.e("APS", message);
    }
}
