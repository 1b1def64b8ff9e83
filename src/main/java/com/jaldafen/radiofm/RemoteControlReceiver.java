/*
 * Turns media button and headset plug broadcasts into calls on RadioPlayer's active instance.
 * Media keys act on release: play, pause, play/pause and headset hook toggle playback, previous
 * and next move between favourites, and stop ends playback. Unplugging a headset pauses playback.
 */
package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Events that arrive before Shared.currentContext has been set are dropped.
        if (Shared.currentContext == null)
            return;

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Each key press sends both a down and an up event, so acting only on ACTION_UP
            // handles each press once.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP)
                return;

            final int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    RadioPlayer.getActiveInstance().togglePlayPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    RadioPlayer.getActiveInstance().previousFavorite();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    RadioPlayer.getActiveInstance().nextFavorite();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    RadioPlayer.getActiveInstance().stopPlayback();
                default:
                    break;
            }
            Log.d("MEDIA", "Recibido: " + keyCode);
        } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            if (intent.hasExtra("state")) {
                final int headsetState = intent.getIntExtra("state", 0);
                // For ACTION_HEADSET_PLUG, state 0 means the headset was unplugged, so playback
                // pauses rather than continuing on the speaker.
                if (headsetState == 0) {
                    RadioPlayer.getActiveInstance().pauseLocal();
                }
            }
        }
    }
}
