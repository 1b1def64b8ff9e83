/*
 * Shows a RecyclerView of LocalStationsAdapter rows and hands each tap to the host activity
 * through StationListListener. onAttach requires the host to implement that listener. onCreateView
 * copies the public fields into a new adapter and lets configureLayout choose a grid or a list.
 * From onCreate to onDestroy, a local "display_option_changed" broadcast reruns configureLayout
 * once a view exists. A tap reaches onHeaderClicked, onFavoriteLocalPicked or onStationPlay,
 * depending on the mode and the position.
 */
package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of provinces (local station groups), shown by LocalStationsAdapter. action is handed
 * back with a chosen province. With favoriteLocalMode the list picks the favorite local:
 * row 0 clears it and the current one is marked.
 */
public class StationListFragment extends BaseListFragment {
    public String action;
    /**
     * headerEnabled, favoriteLocalMode, compactMode and selectedLocal are copied into the adapter
     * in onCreateView, so set them before the view is made. After that, setFiltering reads
     * headerEnabled again and each tap reads favoriteLocalMode.
     */
    public boolean headerEnabled = false;
    public boolean favoriteLocalMode = false;
    public boolean compactMode = false;
    public String selectedLocal;
    public boolean playOnSelect = true;
    public boolean androidAutoMode = false;

    private StationListListener listener;
    private LocalStationsAdapter adapter;
    private RecyclerView recyclerView;

    public static StationListFragment newInstance() {
        StationListFragment fragment = new StationListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    /**
     * While a search term is typed the volume header is left out.
     */
    public void setFiltering(boolean filtering) {
        // Call only after onCreateView, because adapter is created there. When the search ends,
        // the header comes back only if headerEnabled allows it. notifyDataSetChanged makes the
        // rows bind again with the new flag.
        adapter.hideHeader = filtering || !headerEnabled;
        adapter.notifyDataSetChanged();
    }

    private boolean isHeaderShown() {
        // The span lookup calls this each time, so the header takes the full width only while none
        // of these four conditions hides it.
        return !AppSettings.getInstance().isHideVolumeEffective() && !adapter.hideHeader && !Shared.isSearching && !adapter.isFiltered;
    }

    private void configureLayout() {
        // Decorations are removed from the last index down, so each index still points at a
        // decoration when its turn comes. Without this, every rerun would stack one more spacing
        // or divider decoration.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            recyclerView.removeItemDecorationAt(i);
        }
        // Filtered mode, which is the favourite-local picker, always uses the list layout,
        // whatever the display option says.
        if (DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID && !adapter.isFiltered) {
            final int columns = getColumnCount();
            GridLayoutManager layoutManager = new GridLayoutManager(Shared.currentContext, columns);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header at position 0 spans every column, and each other cell takes one.
                    return isHeaderShown() && position == 0 ? columns : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // The space left after 110 dp per column is split into columns + 1 gaps and converted
            // to pixels. For example, 360 dp wide with 3 columns gives (360 - 330) / 4 = 7 dp,
            // because the division is between integers.
            int spacing = (int) Shared.convertDpToPixel(((int) getWidthDp() - 110 * columns) / (columns + 1));
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
            recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_station, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewList);
        adapter = new LocalStationsAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // In filtered mode, position 0 goes to onHeaderClicked and is never looked up as a
                // key.
                if (adapter.isFiltered && position == 0) {
                    listener.onHeaderClicked();
                    return;
                }
                String key = adapter.getKeyAt(position);
                // A position that has no key does nothing.
                if (key == null) {
                    return;
                }
                if (favoriteLocalMode) {
                    listener.onFavoriteLocalPicked(key);
                } else {
                    listener.onStationPlay(key, action);
                }
            }

            @Override
            public void onLongPressed(int position) {
            }
        });
        // Filtering is tied to favourite-local mode, which also makes configureLayout pick the
        // list layout and turns row 0 into the clearing row.
        adapter.isFiltered = favoriteLocalMode;
        adapter.hideHeader = !headerEnabled;
        adapter.showFavoriteButtons = !compactMode;
        // A null selectedLocal leaves whatever the adapter already holds.
        if (selectedLocal != null) {
            adapter.selectedLocal = selectedLocal;
        }
        // This runs after the flags are set because configureLayout reads adapter.isFiltered.
        configureLayout();
        recyclerView.setAdapter(adapter);
        return view;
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
        // Unregisters with the same manager instance used for registration.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(displayOptionReceiver);
    }

    private BroadcastReceiver displayOptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before the first onCreateView there is nothing to lay out, and onCreateView applies
            // the current option itself.
            if (recyclerView != null) {
                configureLayout();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof StationListListener)) {
            // Failing here at attach time means the listener calls in onSelected never meet a host
            // of the wrong type.
            throw new RuntimeException(context.toString() + " must implement StationListListener");
        }
        listener = (StationListListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity. A tap arriving after this point would find
        // no listener.
        listener = null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (recyclerView != null) {
            // A refresh brings the list back to its first row.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * The host activity implements this, and onAttach enforces that.
     */
    public interface StationListListener {
        void onHeaderClicked();
        void onStationPlay(String local, String action);
        void onFavoriteLocalPicked(String local);
        void onNoStation();
    }
}
