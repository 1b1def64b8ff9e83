/*
 * Works out which SharedPreferences hold the ACRA settings and whether crash reporting is on. The
 * instance needs a context and a configuration, while the static enable check works on any
 * preferences object.
 */
package app.acra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.acra.config.CoreConfiguration;

public class AcraPreferences {

	private final Context context;
	private final CoreConfiguration config;

	public AcraPreferences(Context context, CoreConfiguration config) {
		this.context = context;
		this.config = config;
	}

	public static boolean isAcraEnabled(SharedPreferences preferences) {
		try {
			// An explicit enable flag wins. Without it, reporting is on unless the disable flag is
			// set, and any read failure, such as a value stored with another type, counts as
			// enabled.
			return preferences.getBoolean("acra.enable", !preferences.getBoolean("acra.disable", false));
		} catch (Exception e) {
			return true;
		}
	}

	public SharedPreferences getAcraPreferences() {
		if (context == null)
			throw new IllegalStateException("Cannot call ACRA.getACRASharedPreferences() before ACRA.init().");

		// A non-empty configured name opens that private preferences file; otherwise the app's
		// default preferences are used.
		if (!"".equals(config.getSharedPreferencesName())) {
			return context.getSharedPreferences(config.getSharedPreferencesName(), Context.MODE_PRIVATE);
		} else {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
}
