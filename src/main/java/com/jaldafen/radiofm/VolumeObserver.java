/*
 * Content observer that, after each reported change, reads the music stream volume and forces the
 * active RadioPlayer's status text while that volume is 0. The AudioManager is fetched once, and
 * only when Shared.currentContext is set at construction; otherwise updates return at once.
 */
package com.jaldafen.radiofm;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeObserver extends ContentObserver {
    AudioManager audioManager;
    public VolumeObserver(Handler handler) {
        super(handler);
        if(Shared.currentContext!=null){
            audioManager = (AudioManager) Shared.currentContext.getSystemService(Context.AUDIO_SERVICE);
            updateMuteState();
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateMuteState();
    }

    private void updateMuteState(){
        if(audioManager==null){
            return;
        }
        int audioVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only exactly 0 counts; a volume of 1 or more turns the forced status text off.
        if(audioVol == 0){
            RadioPlayer.getActiveInstance().setForceStatusText(true);
        }else{
            RadioPlayer.getActiveInstance().setForceStatusText(false);
        }
    }
}
