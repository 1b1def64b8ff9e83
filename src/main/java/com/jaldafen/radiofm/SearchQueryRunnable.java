/*
 * Callback given to RadioLoadThread; when run, it posts a SearchVisibilityRunnable for its query
 * to the activity's UI thread.
 */
package com.jaldafen.radiofm;

class SearchQueryRunnable implements Runnable {
    final SearchQueryListener listener;
    final String query;

    SearchQueryRunnable(SearchQueryListener listener, String query) {
        this.listener = listener;
        this.query = query;
    }

    public void run() {
        listener.activity.runOnUiThread(new SearchVisibilityRunnable(this));
    }
}
