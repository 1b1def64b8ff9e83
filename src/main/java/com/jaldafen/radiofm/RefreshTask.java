/*
 * Timer task whose run method posts a RefreshUiRunnable to the activity's UI thread, since
 * TimerTask runs on the timer's own thread.
 */
package com.jaldafen.radiofm;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final MainActivity activity;
    final FragmentStack stack;

    RefreshTask(MainActivity activity, FragmentStack stack) {
        this.activity = activity;
        this.stack = stack;
    }

    public void run() {

        activity.runOnUiThread(new RefreshUiRunnable(this));

    }

}
