/*
 * A started service that cannot be bound, since onBind returns null. It keeps the player
 * referenced in a static field for as long as the service's class stays loaded.
 */
package com.jaldafen.radiofm.player;

import android.content.Intent;
import android.os.IBinder;

import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.RadioService;

/**
 * Started by MainActivity: holds the player for the life of the process, and RadioPlayer's
 * getActiveInstance returns it. It is the RadioService, whose creation refreshes the catalogue in the background.
 */
public class PlayerService extends RadioService {

    public static RadioPlayer activePlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read after super.onCreate, so the RadioService setup has already run.
        activePlayer = RadioPlayer.getActiveInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
