/*
 * On the UI thread, updates the layout only if its query still equals the latest recorded query,
 * so results from older queries change nothing.
 */
package com.jaldafen.radiofm;

import android.view.View;

class SearchVisibilityRunnable implements Runnable {
    final SearchQueryRunnable queryRunnable;

    SearchVisibilityRunnable(SearchQueryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }

    public void run(){
        if (queryRunnable.query != null && queryRunnable.query.equals(queryRunnable.listener.owner.lastQuery)) {
            // Shown only while searching with fewer than two characters: "a" shows it and "ab"
            // hides it.
            queryRunnable.listener.layout.setVisibility(Shared.isSearching && queryRunnable.query != null && queryRunnable.query.length() < 2 ? View.VISIBLE : View.GONE);
        }
    }
}
