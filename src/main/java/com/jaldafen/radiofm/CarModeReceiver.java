package com.jaldafen.radiofm;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.settings.AutoSettings;

/**
 * Switches AutoSettings car mode on the UiModeManager enter and exit broadcasts; any other action
 * is ignored. Each broadcast builds a fresh InitialVolumeSetting from the shared AutoSettings instance.
 */
public class CarModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (UiModeManager.ACTION_ENTER_CAR_MODE.equals(action)) {

            final AutoSettings.InitialVolumeSetting volumeSetting = AutoSettings.getInstance().new InitialVolumeSetting();
            volumeSetting.applyLevel();
            Log.d("LIVE", "Car Mode");
        }
        else if (UiModeManager.ACTION_EXIT_CAR_MODE.equals(action)){

            final AutoSettings.InitialVolumeSetting volumeSetting = AutoSettings.getInstance().new InitialVolumeSetting();
            volumeSetting.applyVolume();
            Log.d("LIVE", "Non-Car Mode");
        }

    }
}
