/*
 * Drives the search box. Each text change on a list fragment with an adapter cancels the previous
 * load thread, records the query as the latest one and starts a new RadioLoadThread, whose
 * callback updates visibility for that query. Submitting a query shows the bottom navigation bar
 * again.
 */
package com.jaldafen.radiofm;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MainActivity owner;
    final MainActivity activity;
    final RelativeLayout layout;

    SearchQueryListener(MainActivity owner, MainActivity activity, RelativeLayout layout) {
        this.owner = owner;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        Fragment f = owner.currentFragments().peek();

        // Fragments that are not BaseListFragment instances are ignored.
        if (f instanceof BaseListFragment) {
        } else {
            return false;
        }

        BaseListFragment fr = (BaseListFragment)f;

        if (fr.getAdapter() == null) return false;

        // Only an exact StationListFragment, not a subclass, toggles filtering: on for non-empty
        // text, off for null or empty text.
        if (newText != null && newText.length() > 0) {
            if (fr.getClass().equals(StationListFragment.class)) {
                ((StationListFragment) fr).setFiltering(true);
            }
        } else {
            if (fr.getClass().equals(StationListFragment.class)) {
                ((StationListFragment) fr).setFiltering(false);
            }
        }

        // The old thread is flagged and interrupted so that it stops working on a superseded
        // query.
        if (owner.loadThread != null) {
            owner.loadThread.running = false;
            owner.loadThread.interrupt();

            owner.loadThread = null;
        }

        // SearchVisibilityRunnable compares its own query with this value to drop results from
        // older queries.
        owner.lastQuery = newText;

        owner.loadThread = owner.new RadioLoadThread(fr, newText, new SearchQueryRunnable(this, newText));

        owner.loadThread.start();

        return false;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        BottomNavigationView navigation = ((BottomNavigationView)owner.findViewById(R.id.bottombar_container));
        navigation.setVisibility(View.VISIBLE);

        return false;
    }


}
