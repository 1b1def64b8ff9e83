/*
 * Shows one country or language list in a RecyclerView, driven by CountryLanguageAdapter.
 * onCreateView runs setupViews. That method lays out the list, builds the adapter with a listener
 * that maps adapter positions to items for the host activity, and hides the list until
 * updateCountries or updateLanguages finds data. The public flags dataLoaded and pendingLoading
 * let outside code record data or loading state before the view exists, and setupViews applies
 * them. A local broadcast re-runs the layout setup on display option changes, switching between a
 * spaced grid and a divided linear list.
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

import com.jaldafen.radiofm.DisplayOptionManager.DisplayOption;
import com.jaldafen.radiofm.RadioBrowserClient.Country;
import com.jaldafen.radiofm.RadioBrowserClient.Language;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class CountryListFragment extends BaseListFragment {
    public CountryLanguageAdapter adapter;
    public CountryLanguageAdapter.ListType listType;
    /**
     * Set the first time setupViews hides the list. Later view creations skip that hide.
     */
    public boolean recyclerHidden;
    private ListSelectionListener listener;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private DisplayOption displayOption;
    /**
     * When true at view creation, setupViews shows the progress view at once.
     */
    public boolean pendingLoading;
    /**
     * When true at view creation, setupViews refreshes the list for its type, so data loaded
     * earlier is not lost.
     */
    public boolean dataLoaded;

    public CountryListFragment(CountryLanguageAdapter.ListType type) {
        super();
        this.recyclerHidden = false;
        this.displayOption = DisplayOptionManager.currentOption;
        this.listType = type;
        pendingLoading = false;
    }

    private void configureLayout(RecyclerView recyclerView, boolean animate) {
        boolean grid = DisplayOptionManager.currentOption == DisplayOption.GRID;
        // With animation, a 300 ms fade plus bounds change covers the layout manager swap below.
        if (animate) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Fade());
            transition.addTransition(new ChangeBounds());
            transition.setDuration(300);
            TransitionManager.beginDelayedTransition(recyclerView, transition);
        }
        if (grid) {
            recyclerView.setLayoutManager(this.createGridLayoutManager());
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(Shared.currentContext);
            // Children return to the recycled view pool when the RecyclerView detaches from the
            // window.
            layoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Clears the decoration from an earlier call before adding a new one. Each call adds
        // exactly one, so repeated calls do not stack dividers or spacing.
        int i = 0;
        while (i < recyclerView.getItemDecorationCount()) {
            recyclerView.removeItemDecorationAt((i++));
        }
        if (grid) {
            int columns = this.getColumnCount();
            // Leftover width is split into columns + 1 gaps. At 360 dp with 3 columns, 360 - 330 =
            // 30, and 30 / 4 is 7 dp by integer division, then converted to pixels.
            int spacing = (int) Shared.convertDpToPixel(((int) this.getWidthDp() - 110 * columns) / (columns + 1));
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, false));
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        }
    }

    private GridLayoutManager createGridLayoutManager() {
        // The column count is fixed when the manager is made and captured for the header span.
        // Width changes need a new manager from configureLayout.
        final int columnCount = this.getColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(Shared.currentContext, columnCount);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The header row spans all columns.
            @Override
            public int getSpanSize(int position) {
                return isHeaderShown() && position == 0 ? columnCount : 1;
            }
        });
        return layoutManager;
    }

    public static CountryListFragment newInstance(CountryLanguageAdapter.ListType listType) {
        CountryListFragment fragment = new CountryListFragment(listType);
        return fragment;
    }

    private void setupViews(View view) {
        recyclerView = view.findViewById(R.id.countryRecyclerView);
        this.configureLayout(recyclerView, false);
        emptyText = view.findViewById(R.id.countryEmptyText);
        adapter = new CountryLanguageAdapter(listType, new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Adapter positions include the header row. Subtracting it gives the item index
                // getCountry and getLanguage expect, e.g. position 1 with the header shown is item
                // 0.
                int headerOffset = isHeaderShown() ? 1 : 0;
                if (listType == CountryLanguageAdapter.ListType.COUNTRIES_LIST) {
                    Country country = adapter.getCountry(position - headerOffset);
                    listener.onCountrySelected(country);
                } else {
                    Language language = adapter.getLanguage(position - headerOffset);
                    listener.onLanguageSelected(language);
                }
            }

            @Override
            public void onLongPressed(int position) {
            }
        });
        // The adapter is set right after layout setup, so the first bind already uses the chosen
        // layout manager and decoration.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The list stays hidden until an update call finds data and makes it visible.
        if (!recyclerHidden) {
            recyclerView.setVisibility(View.GONE);
            recyclerHidden = true;
        }
        // Data that arrived before the view existed is shown now.
        if (dataLoaded) {
            if (listType == CountryLanguageAdapter.ListType.COUNTRIES_LIST) {
                updateCountries();
            } else {
                updateLanguages();
            }
        }
        if (pendingLoading) {
            this.setLoadingVisible(pendingLoading);
        }
    }

    /**
     * Must match CountryLanguageAdapter.showsHeader, because the position offset and the header
     * span both depend on it.
     */
    private boolean isHeaderShown() {
        return !AppSettings.getInstance().isHideVolumeEffective() && !Shared.isSearching;
    }

    private void refreshLayout(RecyclerView recyclerView) {
        this.configureLayout(recyclerView, true);
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setEmptyVisible(boolean visible) {
        Context context = Shared.currentContext;
        // Picks the message for the current list type from the shared context.
        int stringId = listType == CountryLanguageAdapter.ListType.COUNTRIES_LIST ? R.string.empty_countries : R.string.empty_languages;
        String title = context.getString(stringId);
        emptyText.setText(title);
        if (emptyText != null) {
            emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadingVisible(boolean visible) {
        // Searched in the current activity rather than this fragment's view. If the activity has
        // no such view, nothing happens.
        CircularProgressView circularProgressView = Shared.currentActivity.findViewById(R.id.countryProgressView);
        if (circularProgressView != null) {
            circularProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateCountries() {
        if (recyclerView == null) {
            return;
        }
        // Returns quietly before the view exists, and dataLoaded lets setupViews repeat the call
        // later. With countries present the list is shown and rebound and the empty text hidden.
        // With none, the list is hidden and the empty text shown.
        if (RadioBrowserClient.getInstance().getVisibleCountries().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            this.setEmptyVisible(false);
        } else {
            recyclerView.setVisibility(View.GONE);
            this.setEmptyVisible(true);
        }
    }

    public void updateLanguages() {
        if (recyclerView == null) {
            return;
        }
        // Same flow as updateCountries, checked against the visible languages.
        if (RadioBrowserClient.getInstance().getVisibleLanguages().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            this.setEmptyVisible(false);
        } else {
            recyclerView.setVisibility(View.GONE);
            this.setEmptyVisible(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ListSelectionListener, otherwise attaching fails. The listener
        // is cleared again in onDetach.
        if (!(activity instanceof ListSelectionListener)) {
            throw new RuntimeException(Shared.currentContext.toString() + " must implement OnFragmentInteractionListener");
        } else {
            listener = ((ListSelectionListener) activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same check as the Activity overload, for the Context variant. A host that does not
        // implement the interface fails to attach.
        if (!(context instanceof ListSelectionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } else {
            listener = ((ListSelectionListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display option changes rebuild the layout with animation. Broadcasts that arrive before
        // the view exists are ignored. The receiver is released in onDestroy.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(displayOptionReceiver, new IntentFilter("display_option_changed"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same manager, so no broadcast reaches a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(displayOptionReceiver);
    }

    /**
     * A fresh layout manager is built on each change, so the column count and the header span are
     * recomputed too.
     */
    private BroadcastReceiver displayOptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recyclerView == null) {
                return;
            }
            refreshLayout(recyclerView);
            displayOption = DisplayOptionManager.currentOption;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired here, before onViewCreated, so the flags set earlier are applied as soon
        // as the view exists.
        View view = inflater.inflate(R.layout.fragment_country_list, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host activity gets the picked item, already mapped past the header row.
     */
    public interface ListSelectionListener {
        void onCountrySelected(Country country);

        void onLanguageSelected(Language language);
    }
}
