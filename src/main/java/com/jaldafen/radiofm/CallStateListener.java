package com.jaldafen.radiofm;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the radio when a call rings and resumes it when the line goes idle, but only if it was
 * playing before the ring.
 */
public class CallStateListener extends PhoneStateListener {

    private boolean inCall = false;
    private boolean wasPlayingBeforeCall = false;

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if(RadioPlayer.getInstance() == null)
            return;

        //Call Near, we Pause
            if(TelephonyManager.CALL_STATE_RINGING == state){
                //Remember whether the Stream was Playing, to Replay when the Call finishes
                wasPlayingBeforeCall = RadioPlayer.getActiveInstance().audioPlayer.isPlaying();
                // Playing state is read before pausing, because reading it afterwards would always
                // report not playing.
                RadioPlayer.getActiveInstance().pauseLocal();
            }
        //Is in Call
            if(TelephonyManager.CALL_STATE_OFFHOOK == state){
                inCall = true;
            }
        //Call finished and Player was Playing
            if(TelephonyManager.CALL_STATE_IDLE == state && wasPlayingBeforeCall){

                //Resume Radio, once: a later call that did not interrupt it must not restart it
                wasPlayingBeforeCall = false;
                RadioPlayer.getActiveInstance().replayCurrentRadio();

            }


    }

}
