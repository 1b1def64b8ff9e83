/*
 * Shows the genre list in a RecyclerView backed by StationListAdapter2 and reshapes it whenever
 * the display option changes. setupViews, run from onCreateView, sets the layout manager and
 * separators for the current option, installs the adapter and keeps the list hidden until
 * updateVisibility finds genres. A local receiver registered in onCreate and removed in onDestroy
 * reconfigures the recycler on each "display_option_changed" event. Genre taps are turned from
 * adapter positions into genre indexes and passed to the host activity, which must implement
 * OnStationSelectedListener.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class StationListFragment3 extends BaseListFragment {
    // MARK: Members
    private RecyclerView recyclerView;
    public StationListAdapter2 adapter;
    private OnStationSelectedListener listener;
    /**
     * When true at view setup, setupViews shows the progress spinner.
     */
    public boolean pendingLoading = false;
    /**
     * setupViews hides the list only while this is false and then sets it, so the first hide is
     * not repeated.
     */
    public boolean recyclerHidden = false;

    private DisplayOptionManager.DisplayOption lastDisplayOption = DisplayOptionManager.currentOption;

    private void configureRecycler(RecyclerView recycler, boolean animate) {
        // Called at setup and on every option change; each call replaces the layout manager and
        // the decorations.
        boolean isGrid = DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID;

        // Configure the layout manager
        if (animate) {
            // The transition begins before the layout manager swap, so the change between list and
            // grid is animated over 300 ms.
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Fade());
            transition.addTransition(new ChangeBounds());
            transition.setDuration(300);

            TransitionManager.beginDelayedTransition(recycler, transition);
        }

        if (isGrid) {
            recycler.setLayoutManager(createGridManager());
        } else {
            LinearLayoutManager rows = new LinearLayoutManager(Shared.currentContext);
            // With this set, the layout manager returns its children to the pool when the recycler
            // is detached from its window.
            rows.setRecycleChildrenOnDetach(true);
            recycler.setLayoutManager(rows);
        }

        // Remove all decoration items
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            recycler.removeItemDecorationAt(i);
        }

        // Configure separators
        if (isGrid) {
            // Spacing splits the width left over after fixed 110 dp cells into columns + 1 gaps,
            // e.g. 360 dp with 3 columns leaves 30 dp, giving gaps of 7 dp after integer division,
            // then converted to pixels.
            int columns = getColumnCount();
            int w = (int) getWidthDp();
            int itemWidth = 110;

            w -= columns * itemWidth;
            w /= (columns + 1);

            int spacing = (int) Shared.convertDpToPixel(w);
            recycler.addItemDecoration(new GridSpacingDecoration(spacing, false));
        } else {
            // Configure the default separator line
            recycler.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        }
    }

    private GridLayoutManager createGridManager() {
        final int columns = getColumnCount();
        GridLayoutManager grid = new GridLayoutManager(Shared.currentContext, columns);
        grid.setRecycleChildrenOnDetach(true);

        // The header row spans all columns
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                // Uses the same header rule as the adapter, so the full-width span lands on the
                // volume header row.
                if (showsHeader() && index == 0) {
                    return columns;
                }

                return 1;
            }
        });

        return grid;
    }

    public static StationListFragment3 newInstance() {
        StationListFragment3 fragment = new StationListFragment3();

        return fragment;
    }

    // MARK: Initialization
    private void setupViews(View root) {
        recyclerView = root.findViewById(R.id.stationListRecyclerView);

        configureRecycler(recyclerView, true);

        adapter = new StationListAdapter2(new SelectionListener() {
            @Override
            public void onSelected(int index) {
                // Undoes the header offset, so index 1 with the header showing selects genre 0.
                // This must match the adapter's offset.
                int genreIndex = showsHeader() ? index - 1 : index;
                String genre = adapter.getGenre(genreIndex);

                listener.onGenreSelected(genre);
            }

            @Override
            public void onLongPressed(int index) {
            }
        });

        // The adapter is set after configureRecycler, so the layout manager is already in place
        // when it attaches.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The list starts hidden; updateVisibility shows it once GenreManager reports visible
        // genres.
        if (!recyclerHidden) {
            recyclerView.setVisibility(View.GONE);
            recyclerHidden = true;
        }

        if (pendingLoading == true) {
            setProgressVisible(pendingLoading);
        }
    }

    private boolean showsHeader() {
        return !AppSettings.getInstance().isHideVolumeEffective() && !Shared.isSearching;
    }
    private void refreshRecycler(RecyclerView recycler) {
        configureRecycler(recycler, true);
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    // MARK: Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.content_main, container, false);

        setupViews(view);
        return view;
    }

    public void setEmptyVisible(boolean visible) {
        // Both helpers look the view up on Shared.currentActivity rather than on this fragment's
        // view, and do nothing when it is not found.
        TextView view = (TextView) Shared.currentActivity.findViewById(R.id.emptyTextView);
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        CircularProgressView view = Shared.currentActivity.findViewById(R.id.progressBar);
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
    public void updateVisibility() {
        // Decided by GenreManager's unfiltered visible genres, not the adapter's filtered count,
        // so a search with no matches still shows the list and hides the empty text.
        int genreCount = GenreManager.getInstance().getVisibleGenres().size();

        if (genreCount > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            setEmptyVisible(false);
        } else {
            recyclerView.setVisibility(View.GONE);
            setEmptyVisible(true);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activity-taking attach path; both overloads require the host to implement
        // OnStationSelectedListener and throw otherwise.
        if (activity instanceof OnStationSelectedListener) {
            listener = (OnStationSelectedListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnStationSelectedListener) {
            listener = (OnStationSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is released in onDestroy.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(displayOptionReceiver, new IntentFilter("display_option_changed"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(displayOptionReceiver);
    }

    private BroadcastReceiver displayOptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events that arrive before onCreateView has built the recycler are dropped;
            // setupViews reads the current option when it runs anyway.
            if (recyclerView == null) {
                return;
            }

            // Rebuilds the layout manager and decorations for the new option with the 300 ms
            // transition.
            refreshRecycler(recyclerView);
            lastDisplayOption = DisplayOptionManager.currentOption;
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops holding its host activity.
        listener = null;
    }

    // MARK: Selection listener
    public interface OnStationSelectedListener {
        void onGenreSelected(String genre);
    }
}
