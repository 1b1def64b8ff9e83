package com.jaldafen.radiofm.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaldafen.radiofm.RadioPlayer;

/**
 * Started by MainActivity: holds the player for the life of the process, and RadioPlayer's
 * getActiveInstance returns it.
 */
public class PlayerService extends Service {

    public static RadioPlayer activePlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        activePlayer = RadioPlayer.getActiveInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
