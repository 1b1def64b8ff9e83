/*
 * On the UI thread, trims the fragment stack to its root, redisplays it, and shows the up arrow
 * only when more than one entry remains.
 */
package com.jaldafen.radiofm;

class RefreshUiRunnable implements Runnable {
    final RefreshTask task;

    RefreshUiRunnable(RefreshTask task) {
        this.task = task;
    }

    public void run() {

        task.stack.trimToRoot();

        task.activity.updateFragments(task.stack);

        task.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!task.stack.hasSingleEntry());
        task.activity.invalidateOptionsMenu();

    }

}
