/*
 * Shows one of three favourites lists (own favourites, last played and frequently played) inside a
 * frame, switching between them with a radio selector. selectType is the central path: the radio
 * listener, the broadcast receivers and onViewCreated all call it. It swaps in either a list
 * fragment or an empty-state fragment, depending on RadioManager's id lists and loading flag, and
 * then checks the matching radio button. Editing of the favourites list is shared through the
 * static isEditing flag and the kEditFavoritesChanged broadcast. The add button shows only while
 * the favourites list is being edited.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FavoritesFragment extends BaseListFragment {

    // Public

    public static boolean isEditing = false;
    /**
     * Static, so every instance and other classes share both flags; selectType sets isFavoriteTab
     * true only for the FAVORITE category.
     */
    public static boolean isFavoriteTab = false;

    /**
     * Assigned in onViewCreated and null before that, which updateGroupVisibility checks.
     */
    private RadioGroup radioGroup;
    private FloatingActionButton addButton;

    // Privates

    private FragmentListener listener;
    /**
     * Category of the list being shown; set from preferences in the constructor and afterwards
     * changed only by selectType.
     */
    private RadioManager.RadioCategory currentType;
    /**
     * Either a RemoteStationFragment or an EmptyStateFragment; getAdapter, onRefresh and
     * selectionReceiver act only in the first case.
     */
    private Fragment currentFragment;

    /**
     * The six child fragments are built once in the constructor and reused on every switch, so
     * each list keeps its instance across tab changes.
     */
    private RemoteStationFragment favoritesFragment;
    private RemoteStationFragment lastFragment;
    private RemoteStationFragment frequentFragment;

    private EmptyStateFragment emptyFavoritesFragment;
    private EmptyStateFragment emptyFrequentFragment;
    private EmptyStateFragment emptyLastFragment;

    // The four receivers below are registered in onCreate and released in onDestroy, as the
    // fragment is created again each time its tab is shown. Handlers that need getActivity()
    // return early while it is null.
    private BroadcastReceiver favoriteChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null)
                return;
            selectType(currentType);
        }
    };
    private BroadcastReceiver xmlLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FAVORITES", "RECEIVED");
            if (getActivity() == null)
                return;
            selectType(currentType);
        }
    };
    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the favourites list can be edited; the isEditing extra defaults to false, so a
            // broadcast without it ends editing.
            if (currentType == RadioManager.RadioCategory.FAVORITE) {
                StationListAdapter adapter = (StationListAdapter)getAdapter();
                isEditing = intent.getBooleanExtra("isEditing", false);
                if (adapter != null)
                    adapter.setEditingMode(isEditing);
                updateAddButton();
            }
        }
    };
    private BroadcastReceiver stylesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGroupVisibility();
        }
    };

    // Constructors

    public FavoritesFragment() {
        super();
        // The preference stores a category code; when none is saved, FAVORITE's code is used, so
        // the favourites list opens first.
        currentType = RadioManager.RadioCategory.fromCode(Shared.preferences().getInt(Shared.preferencesFavoritesInitialScreen, RadioManager.RadioCategory.FAVORITE.getCode()));
        favoritesFragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.FAVORITE, null);
        lastFragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.FAVORITE_LAST, null);
        frequentFragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.FAVORITE_FREQUENT, null);
        emptyFavoritesFragment = EmptyStateFragment.newInstance(EmptyStateFragment.ListType.FAVORITE);
        emptyFrequentFragment = EmptyStateFragment.newInstance(EmptyStateFragment.ListType.FREQUENT);
        emptyLastFragment = EmptyStateFragment.newInstance(EmptyStateFragment.ListType.LAST);
    }

    // Public static methods

    public static FavoritesFragment newInstance() {
        // The arguments Bundle stays empty; all state comes from preferences and RadioManager.
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Private

    private void resetEditing() {
        // getAdapter is null while the empty state shows in place of the list.
        isEditing = false;
        StationListAdapter adapter = (StationListAdapter)getAdapter();
        if (adapter != null)
            adapter.setEditingMode(false);
        // Clearing the flag first makes updateAddButton hide the button; the redraw then takes the
        // rows out of their editing look.
        updateAddButton();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void checkSelectedRadio() {
        // The selector is found through the activity rather than the radioGroup field, which
        // onViewCreated sets only after its first selectType call.
        RadioGroup radioGroup = (RadioGroup)getActivity().findViewById(R.id.rgSelector);
        int resourceId = R.id.rbMine;
        switch (currentType) {
            case FAVORITE:
                resourceId = R.id.rbMine;
                break;
            case FAVORITE_LAST:
                resourceId = R.id.rbLastPlayed;
                break;
            case FAVORITE_FREQUENT:
                resourceId = R.id.rbFrequent;
                break;
        }
        // If this changes the checked button, the listener set in onActivityCreated calls
        // selectType again with the same category, and that nested check finds the button already
        // checked.
        radioGroup.check(resourceId);
    }

    private void updateAddButton() {
        // The button exists only after onViewCreated; for example, isEditing true while
        // FAVORITE_LAST is shown still gives GONE.
        if (addButton != null)
            addButton.setVisibility(isEditing && currentType == RadioManager.RadioCategory.FAVORITE ? View.VISIBLE : View.GONE);
    }

    private void updateGroupVisibility() {
        if (radioGroup == null)
            return;
        // With the setting on, the whole selector is hidden and the list chosen at that time stays
        // in view.
        radioGroup.setVisibility(AppSettings.getInstance().isHideLastFrequents() ? View.GONE : View.VISIBLE);
    }

    // Overridden

    @Override
    public ResumeAwareAdapter getAdapter() {
        // Empty-state fragments have no adapter, so callers receive null and must check for it.
        if (currentFragment != null && currentFragment instanceof RemoteStationFragment)
            return ((RemoteStationFragment)currentFragment).getAdapter();
        else
            return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The child's view is null until that child has created it, for example just after a
        // switch has been committed.
        if (currentFragment != null && currentFragment.getView() != null) {
            RecyclerView recyclerView = (RecyclerView)currentFragment.getView().findViewById(R.id.recyclerViewList);
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedBundle) {
        super.onViewCreated(view, savedBundle);
        // selectType runs before the fields below are set, which is why it looks up the selector
        // through the activity and why updateAddButton is called again at the end.
        selectType(currentType);
        radioGroup = (RadioGroup) view.findViewById(R.id.rgSelector);
        addButton = (FloatingActionButton) view.findViewById(R.id.fabAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add ends editing: the adapter leaves editing mode, and the broadcast, sent
                // without an isEditing extra, reaches editReceiver in every registered instance,
                // which then reads false.
                isEditing = false;
                StationListAdapter adapter = (StationListAdapter)getAdapter();
                if (adapter != null)
                    adapter.setEditingModeAndRefresh(false, false);
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kEditFavoritesChanged));
                updateAddButton();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        updateGroupVisibility();
        updateAddButton();
    }

    // Getters

    public RadioManager.RadioCategory getCurrentType() {
        return currentType;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    // Getters and setters

    public void setRadioGroupVisible(boolean isVisible) {
        // The view is looked up through Shared.currentActivity; RadioGroup extends LinearLayout,
        // so the cast holds for rgSelector.
        LinearLayout llBottomTabs = (LinearLayout)Shared.currentActivity.findViewById(R.id.rgSelector);
        if (llBottomTabs != null) {
            if (isVisible)
                llBottomTabs.setVisibility(View.VISIBLE);
            else
                llBottomTabs.setVisibility(View.GONE);
        }
    }

    public void selectType(final RadioManager.RadioCategory type) {
        // Receivers can fire while the fragment is detached; without an activity nothing is
        // switched.
        if (getActivity() == null)
            return;
        if (isEditing) {
            // Leaving the favourites list while editing turns editing off, because only that list
            // supports it.
            if (currentType == RadioManager.RadioCategory.FAVORITE && type != RadioManager.RadioCategory.FAVORITE)
                resetEditing();
        }
        // Set before the runnable so that the runnable reads the newest category when it runs.
        currentType = type;
        isFavoriteTab = type == RadioManager.RadioCategory.FAVORITE;
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the transaction is always built on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = null;
                switch (currentType) {
                    case FAVORITE:
                        // An empty id list shows the empty state only once loading has finished.
                        // Example: no favourite ids and isLoading false gives
                        // emptyFavoritesFragment, while isLoading true still gives
                        // favoritesFragment.
                        fragment = RadioManager.getInstance().favoriteIds.isEmpty() && !RadioManager.getInstance().isLoading ? emptyFavoritesFragment : favoritesFragment;
                        break;
                    case FAVORITE_LAST:
                        // The last-played and frequent lists both test frequent_favoritesIds.
                        fragment = RadioManager.getInstance().frequent_favoritesIds.isEmpty() && !RadioManager.getInstance().isLoading ? emptyLastFragment : lastFragment;
                        break;
                    case FAVORITE_FREQUENT:
                        fragment = RadioManager.getInstance().frequent_favoritesIds.isEmpty() && !RadioManager.getInstance().isLoading ? emptyFrequentFragment : frequentFragment;
                        break;
                }
                currentFragment = fragment;
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets a switch happen after the activity has saved its
                // state, where commit would throw; each switch is also pushed onto the child back
                // stack.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        checkSelectedRadio();
    }

    // Overriden

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // radioGroup was set in onViewCreated, which the framework calls before onActivityCreated.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMine:
                        selectType(RadioManager.RadioCategory.FAVORITE);
                        break;
                    case R.id.rbLastPlayed:
                        selectType(RadioManager.RadioCategory.FAVORITE_LAST);
                        break;
                    case R.id.rbFrequent:
                        selectType(RadioManager.RadioCategory.FAVORITE_FREQUENT);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener; otherwise attaching fails with a
        // RuntimeException.
        if (!(context instanceof FragmentListener))
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        listener = (FragmentListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are paired with the unregisters in onDestroy.
        LocalBroadcastManager.getInstance(Shared.currentContext == null ? getContext() : Shared.currentContext).registerReceiver(selectionReceiver, new IntentFilter(Shared.kRadioSelected));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(favoriteChangedReceiver, new IntentFilter(Shared.kFavoriteChanged));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(xmlLoadedReceiver, new IntentFilter(Shared.kXMLLoaded));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(editReceiver, new IntentFilter(Shared.kEditFavoritesChanged));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(stylesReceiver, new IntentFilter(Shared.kUpdateStyles));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because receivers stay registered until onDestroy, they keep changing currentType and
        // the child fragment even while this fragment's view does not exist.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(selectionReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(favoriteChangedReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(xmlLoadedReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(editReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(stylesReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only kRadioSelected; redrawing the visible list lets its rows show
            // the new selection.
            if (intent.getAction().equals(Shared.kRadioSelected)) {
                if (currentFragment instanceof RemoteStationFragment)
                    ((RemoteStationFragment)currentFragment).getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * Empty interface, used only as the type that onAttach requires of the host.
     */
    public interface FragmentListener {
    }

}
