package app.acra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import config.ReportConfig;

public class AcraPreferences {

	private final Context context;
	private final ReportConfig config;

	public AcraPreferences(Context context, ReportConfig config) {
		this.context = context;
		this.config = config;
	}

	public static boolean isAcraEnabled(SharedPreferences preferences) {
		try {
			return preferences.getBoolean("acra.enable", !preferences.getBoolean("acra.disable", false));
		} catch (Exception e) {
			return true;
		}
	}

	public SharedPreferences getAcraPreferences() {
		if (context == null)
			throw new IllegalStateException("Cannot call ACRA.getACRASharedPreferences() before ACRA.init().");

		if (!"".equals(config.getSharedPreferencesName())) {
			return context.getSharedPreferences(config.getSharedPreferencesName(), Context.MODE_PRIVATE);
		} else {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
}
