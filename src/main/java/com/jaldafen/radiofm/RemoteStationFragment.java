/*
 * Shows the stations of one category, and for local lists one local name, in a RecyclerView laid
 * out as a grid or a list according to DisplayOptionManager. The adapter is built once in onCreate
 * from the fragment arguments. The RecyclerView is configured in onActivityCreated and rebuilt
 * when edit-mode or display-option broadcasts arrive. Taps go through the adapter's
 * SelectionListener: the row index is adjusted for an optional header, warning dialogs may come
 * before playback, and in pick mode the station goes to the host instead. The host activity must
 * implement StationListListener. Favorites can be reordered by dragging while
 * FavoritesFragment.isEditing is set.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.DialogCallback;
import dialogs.MessageDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;

public class RemoteStationFragment extends BaseListFragment {
    private StationListListener listener;
    private RecyclerView recyclerView;
    private StationListAdapter adapter;
    private RadioManager.RadioCategory category;
    private String localName;
    /**
     * Preference counter that starts at 1 when absent and is bumped at most once per fragment
     * instance.
     */
    private String timesCheckedKey = "TimesChecked";
    public Boolean pickMode = false;
    public Boolean androidAutoMode = false;
    public boolean progressVisible = false;
    /**
     * Recomputed by updateHeaderState on every tap and long press, and read only in the selection
     * handlers.
     */
    private boolean hasHeader = false;
    private boolean loaded = false;
    private boolean setupDone = false;
    private boolean counterIncremented = false;
    /**
     * Rebuilt by setupDragAndDrop. A previous helper stays referenced here even after it is
     * detached.
     */
    public ItemTouchHelper touchHelper;

    public RemoteStationFragment() {
        // Required empty public constructor
    }

    /**
     * If the user turned this alert off, the station is selected at once. Otherwise a
     * MessageDialog offers to tune in, to do nothing, or to tune in and store false under
     * showAgainKey so the alert is skipped next time.
     */
    private void showStationAlert(final StationLogo station, String title, String message, final String showAgainKey) {
        final SharedPreferences.Editor editor = Shared.preferencesEditor();
        boolean shouldShowAlert = Shared.preferences().getBoolean(showAgainKey, true);
        if( !shouldShowAlert ) {
            RadioPlayer.getActiveInstance().selectRadio(station);
            return;
        }
        MessageDialog dialog = new MessageDialog(Shared.currentActivity, title, message);
        dialog.setButtons("Sintonizar esta emisora", new DialogCallback() {
            @Override
            public void onClick() {
                RadioPlayer.getActiveInstance().selectRadio(station);
                adapter.notifyDataSetChanged();
            }
        }, "Escuchar otra emisora", new DialogCallback() {
            @Override
            public void onClick() {

            }
        }, "No volver a mostrar", new DialogCallback() {
            @Override
            public void onClick() {
                editor.putBoolean(showAgainKey, false);
                editor.commit();
                RadioPlayer.getActiveInstance().selectRadio(station);
            }
        });
    }

    /**
     * Example with the default of 1: four fragment instances raise it to 2, 3, 4 and 5. From the
     * fifth on, the value stays 5 and each instance sets the favorite-local-selected flag instead.
     */
    private void incrementTimesChecked() {
        if( counterIncremented ) {
            return;
        }
        int timesChecked = Shared.preferences().getInt(timesCheckedKey, 1);
        if (timesChecked < 5) {
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putInt(timesCheckedKey, timesChecked + 1);
            editor.commit();
        }
        else {
            SharedPreferences.Editor editor = Shared.preferencesEditor();
            editor.putBoolean(Shared.preferencesFavoriteLocalSelected, true);
            editor.commit();
        }
        counterIncremented = true;
    }

    private void setupDragAndDrop() {
        // The old helper is detached first so two helpers never drive the same list. Outside
        // favorites editing none is attached afterwards.
        if( touchHelper != null ) {
            touchHelper.attachToRecyclerView(null);
        }
        if( category == RadioManager.RadioCategory.FAVORITE && FavoritesFragment.isEditing ) {
            FavoritesTouchCallback callback = new FavoritesTouchCallback(new OnSizeChangedListener() {
                @Override
                public void onItemMoved(int from, int to) {
                    // With the header shown, adapter positions run one ahead of the favorites
                    // list. RadioManager gets shifted indexes and the adapter gets raw ones.
                    // Example: header shown, move 3→5 gives moveFavorite(2, 4) and
                    // adapter.notifyItemMoved(3, 5).
                    int offset = shouldShowHeader() ? 1 : 0;
                    RadioManager.getInstance().moveFavorite(from - offset, to - offset);
                    adapter.notifyItemMoved(from, to);
                }
            });
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            onReady();
        }
    }

    private void refreshLayout() {
        setupRecyclerView(true);
    }

    /**
     * Returns quietly when the view is not created yet. With animate, layout changes fade and move
     * over 300 ms.
     */
    private void setupRecyclerView(boolean animate) {
        if( getView() == null ) {
            return;
        }
        recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerViewList);
        if( animate ) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Fade());
            transition.addTransition(new ChangeBounds());
            transition.setDuration(300);
            TransitionManager.beginDelayedTransition(recyclerView, transition);
        }
        // While the adapter is editing, the linear layout is used even when the grid option is
        // selected. The same test picks the decoration below, so layout and decoration always
        // match.
        if( DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID && !adapter.isEditing() ) {
            GridLayoutManager layoutManager = createGridLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
        }
        else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(Shared.currentContext);
            layoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Remove previous item decorations to avoid stacking duplicates
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            recyclerView.removeItemDecorationAt(i);
        }

        if( DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID && !adapter.isEditing() ) {
            // Example: 3 columns on a 400 dp wide view use 330 dp for items, leaving 70 dp.
            // Integer division gives 70 / 4 = 17 dp for each of the four gaps, converted to pixels
            // for GridSpacingDecoration.
            int columnCount = getColumnCount();
            int itemWidth = 110;
            int allItemWidth = columnCount * itemWidth;
            int allSpaceWidth = (int)getWidthDp() - allItemWidth;
            int spacing = (int)Shared.convertDpToPixel(allSpaceWidth / (columnCount + 1));
            if( !Shared.isSearching ) {
                shouldShowHeader();
            }
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, pickMode));
        }
        else {
            recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.requestDisallowInterceptTouchEvent(true);
        // The adapter is attached only once. notifyDataSetChanged rebinds the rows for the layout
        // manager just set.
        if( recyclerView.getAdapter() == null ) {
            recyclerView.setAdapter(this.adapter);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // Runs last so any drag helper attaches to the RecyclerView configured above.
        setupDragAndDrop();
    }

    private GridLayoutManager createGridLayoutManager() {
        int columnCount = getColumnCount();
        GridLayoutManager manager = new GridLayoutManager(Shared.currentContext, columnCount);
        manager.setRecycleChildrenOnDetach(true);
        manager.setInitialPrefetchItemCount(4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only position 0 can be the header row. With 3 columns it spans 3 there and 1
                // everywhere else. This test uses shouldShowHeader, not hasHeader.
                if (shouldShowHeader() && !Shared.isSearching) {
                    return position == 0 ? columnCount : 1;
                }
                else {
                    return 1;
                }
            }
        });
        return manager;
    }

    /**
     * The header is shown only for NATIONAL. In grid mode a stored favorite local is also
     * required, and once the favorite-local-selected flag is set it is required in every mode.
     * Example: list mode, flag unset, NATIONAL gives true even with no favorite local.
     */
    private void updateHeaderState() {
        incrementTimesChecked();
        boolean showFavoriteLocal = Shared.preferences().getBoolean(Shared.preferencesFavoriteLocalSelected, false);
        boolean localRequirementMet = true;
        if( DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID ) {
            String favoriteLocal = Shared.preferences().getString(Shared.preferencesFavoriteLocal, null);
            if( favoriteLocal == null ) {
                localRequirementMet = false;
            }
        }
        if( showFavoriteLocal ) {
            String favoriteLocal = Shared.preferences().getString(Shared.preferencesFavoriteLocal, null);
            hasHeader = favoriteLocal != null && category == RadioManager.RadioCategory.NATIONAL && localRequirementMet;
        }
        else {
            hasHeader = category == RadioManager.RadioCategory.NATIONAL && localRequirementMet;
        }
    }

    /**
     * The category is stored by its code and turned back with fromCode in onCreate.
     */
    public static RemoteStationFragment newInstance(RadioManager.RadioCategory category, String local) {
        RemoteStationFragment fragment = new RemoteStationFragment();
        Bundle args = new Bundle();
        args.putInt("category", category.getCode());
        args.putString("local", local);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * False in pick mode or when the volume setting is effectively hidden.
     */
    private boolean shouldShowHeader() {
        return !AppSettings.getInstance().isHideVolumeEffective() && !pickMode;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Scrolls back to the top after the base refresh. Nothing happens without a view.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if( getView() == null ) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerViewList);
        recyclerView.smoothScrollToPosition(0);
    }

    public void createAdapter() {
        this.adapter = new StationListAdapter(this.category, localName, new SelectionListener() {
            @Override
            public void onSelected(int which) {
                // -1 means the tap had no adapter position and is ignored.
                if( which == -1 ) {
                    return;
                }
                incrementTimesChecked();
                updateHeaderState();
                // With the header shown, row 0 opens the local header and later rows shift down by
                // one. Example: tapping row 3 selects station 2.
                if( hasHeader && !adapter.isSearchActive() && !pickMode && which > 0 ) {
                    which--;
                }
                else {
                    if( hasHeader && !adapter.isSearchActive() && !pickMode ) {
                        listener.onLocalHeaderSelected();
                        return;
                    }
                }
                // An index equal to the list size is the row after the last station, which adds a
                // custom radio in this category.
                ArrayList stations = adapter.getCurrentList();
                if( which < stations.size() ) {
                    final StationLogo station = adapter.getItem(which);
                    if( station == null ) {
                        return;
                    }
                    if( !pickMode ) {
                        // Warnings appear only when switching to a different station, and in this
                        // order of priority: problem, ads, then temporary broadcast. Each can be
                        // turned off in AppSettings. Tapping the current station selects it again
                        // without any alert.
                        if( RadioPlayer.getActiveInstance().currentRadio != station ) {
                            if( station.hasProblemWarning() && !AppSettings.getInstance().isHideWarningProblem() ) {
                                RadioManager manager = RadioManager.getInstance();
                                showStationAlert(station, "Emisora con problemas", manager.problemMessage, Shared.preferencesShowProblemAlert);
                            } else if( station.hasAdWarning() && !AppSettings.getInstance().isHideWarningAds() ) {
                                showStationAlert(station, "Anuncios de audio", RadioManager.getInstance().adMessage, Shared.preferencesShowAdAlert);
                            } else if( station.hasTemporaryWarning() && ! AppSettings.getInstance().isHideWarningTemp() ) {
                                showStationAlert(station, "Emisión discontinua", Shared.currentContext.getString(R.string.featured_station_message), Shared.preferencesShowTemporalAlert);
                            } else {
                                RadioPlayer.getActiveInstance().selectRadio(station);
                            }
                        } else {
                            RadioPlayer.getActiveInstance().selectRadio(station);
                        }
                    }
                    else {
                        // In pick mode the pick goes to the listener instead of playing.
                        // androidAutoMode chooses which callback gets it.
                        if( androidAutoMode ) {
                            listener.onAndroidAutoStationPicked(station);
                        }
                        else {
                            listener.onStationPicked(station);
                        }
                    }
                }
                else if( which == stations.size() ) {
                    listener.onAddCustomRadio(category);
                }
            }

            @Override
            public void onLongPressed(int which) {
                // Long press works only in grid mode. It toggles the favorite state of stations
                // whose showLogo is on, which excludes Station entries because their constructor
                // turns showLogo off.
                if( DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID ) {
                    updateHeaderState();
                    // As in onSelected, the header row is shown only outside a search or pick mode.
                    boolean headerShown = hasHeader && !adapter.isSearchActive() && !pickMode;
                    if( headerShown && which == 0 ) {
                        return;
                    }
                    if( headerShown ) {
                        which--;
                    }
                    StationLogo station = adapter.getItem(which);
                    if( station == null || ! station.showLogo ) {
                        return;
                    }
                    RadioManager manager = RadioManager.getInstance();
                    manager.toggleFavorite(station);
                    if( category == RadioManager.RadioCategory.FAVORITE ) {
                        adapter.notifyItemChangedAt(which);
                    }
                }
            }
        });
        this.adapter.source = this.category;
        // Editing mode is set only for FAVORITE while FavoritesFragment.isEditing. hideExtras
        // copies pickMode only at creation, so later changes to pickMode need a new
        // adapter.
        adapter.setEditingMode(this.category == RadioManager.RadioCategory.FAVORITE && FavoritesFragment.isEditing);
        this.adapter.hideExtras = pickMode;
        this.adapter.notifyDataSetChanged();
        Log.d("ADAPTER", "CREATION");
    }

    /**
     * Enabling reattaches the existing helper. Disabling moves it to a new RecyclerView that is
     * never shown, which takes it off the real list while keeping it for later. Without a helper
     * nothing happens.
     */
    public void setDragEnabled(Boolean enabled) {
        if( getView() == null ) {
            return;
        }
        recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerViewList);
        if( enabled ) {
            if (touchHelper != null && recyclerView != null) {
                touchHelper.attachToRecyclerView(recyclerView);
            }
        } else {
            if( touchHelper != null ) {
                RecyclerView invisibleView = new RecyclerView(Shared.currentContext);
                touchHelper.attachToRecyclerView(invisibleView);
            }
        }
    }

    public RadioManager.RadioCategory getCategory() {
        return this.category;
    }

    public void setProgressVisible(boolean visible) {
        // The flag is stored even when the view is missing, so onActivityCreated can apply it later.
        progressVisible = visible;
        CircularProgressView view = (CircularProgressView)Shared.currentActivity.findViewById(R.id.circularProgressView);
        if( view != null ) {
            if( visible ) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first layout is built without animation, and a progress state requested before the view
     * existed is applied now.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupRecyclerView(false);
        if( progressVisible ) {
            setProgressVisible(progressVisible);
        }
    }

    /**
     * Empty hook, called from onAttach and after a drag helper is attached.
     */
    public void onReady() {

    }

    /*
     * Override onAttach to make sure that the container activity has implemented the callback
     * interface. If not, it throws an exception
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if( !(activity instanceof StationListListener) ) {
            throw new RuntimeException(Shared.currentContext.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (StationListListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onReady();
        if( !(context instanceof StationListListener) ) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (StationListListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every call. The three receivers are registered on every call and
        // released in onDestroy; setupDone makes the adapter be created only once per instance.
        if( getArguments() != null ) {
            category = RadioManager.RadioCategory.fromCode(getArguments().getInt("category"));
            localName = getArguments().getString("local");
        }
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(sessionReceiver, new IntentFilter(Shared.kRemoteSessionChanged));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(editReceiver, new IntentFilter(Shared.kEditFavoritesChanged));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(displayOptionReceiver, new IntentFilter("display_option_changed"));
        if( setupDone ) {
            return;
        }
        createAdapter();
        setupDone = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(sessionReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(editReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(displayOptionReceiver);
    }

    /**
     * Rebinds every row when the remote session changes.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    // update drag indicators when edition changes
    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        private void refresh() {
            setupDragAndDrop();
            setupRecyclerView(false);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the UI thread of Shared.currentActivity. setupRecyclerView calls
            // setupDragAndDrop again at its end.
            Shared.currentActivity.runOnUiThread(() -> refresh());
        }
    };

    // Reconfigure RecyclerView when display option changes
    private BroadcastReceiver displayOptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_station, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks the host activity must provide for adding a radio, picking a station in normal or
     * Android Auto mode, and opening the local header.
     */
    public interface StationListListener {
        void onAddCustomRadio(RadioManager.RadioCategory category);
        void onStationPicked(StationLogo station);
        void onAndroidAutoStationPicked(StationLogo station);
        void onLocalHeaderSelected();
    }
}
