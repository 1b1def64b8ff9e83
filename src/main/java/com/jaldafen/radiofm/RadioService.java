/*
 * Background service that, on creation, makes sure Shared.currentContext is set, listens for the
 * kXMLLoaded local broadcast and starts an XmlUpdater reload. It supports only being started, not
 * bound.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class RadioService extends Service {

    private RadioManager radioManager = RadioManager.getInstance();
    private XmlUpdater xmlUpdater;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Shared.currentContext == null)
            Shared.currentContext = getApplicationContext();

        // Registration comes before reload(), so a kXMLLoaded broadcast sent by the reload reaches
        // the receiver; onDestroy removes it again.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(xmlLoadedReceiver, new IntentFilter(Shared.kXMLLoaded));

        xmlUpdater = new XmlUpdater();
        xmlUpdater.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(xmlLoadedReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so the service is used only through
        // startService.
        return null;
    }

    private BroadcastReceiver xmlLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Shared.kXMLLoaded)) {

            }
        }
    };
}
