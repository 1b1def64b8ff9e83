/*
 * Shows a themed loading screen and closes itself once a local broadcast with action
 * Shared.kXMLLoaded arrives. onCreate sets the shared application context and the theme, then
 * registers the receiver, and onDestroy unregisters it.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

public class LoadingActivity extends ScaledFontActivity {


    private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent.getAction().equals(Shared.kXMLLoaded)) {
                finishActivity();
            }
        }
    };

    private void finishActivity() {

        this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Shared.currentContext = this.getApplicationContext();
        // The theme must be chosen and set before super.onCreate and setContentView so the layout
        // inflates with it; the night-theme preference defaults to false.
        if (Shared.preferences().getBoolean("night-theme", false) == true) {
            Shared.themeInt = AppSettings.getInstance().getDarkTheme().getStyleResId();
        } else {
            Shared.themeInt = R.style.AppTheme;
        }
        this.setTheme(Shared.themeInt);

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; the action bar is then hidden
        // if one exists.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        this.setContentView(R.layout.activity_loading);

        LocalBroadcastManager.getInstance(this).registerReceiver(readyReceiver, new IntentFilter(Shared.kXMLLoaded));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readyReceiver);
    }
}
