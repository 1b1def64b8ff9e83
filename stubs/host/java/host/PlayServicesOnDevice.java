package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services app, which the host does not have: asked whether Play services
 * are there, the device answers that they are installed and up to date, as a phone with them does. The Cast
 * stand-in (stubs/java) is reached only then.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnDevice {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, where the real check can report Play services missing or outdated.
        return ConnectionResult.SUCCESS;
    }
}
