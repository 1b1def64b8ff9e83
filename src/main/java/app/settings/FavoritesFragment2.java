/*
 * Shows the favourites export and import menu as a list and passes taps on option rows to the host
 * activity. The adapter reads rows by position from the shared FavoritesMenuModel singleton, so
 * the model is rebuilt in the constructor and again in onAttach through
 * FavoritesTransfer.refreshFavoritesManager. Two local broadcast receivers registered in onCreate
 * redraw the list when the import mode or the menu options change, and onDestroy unregisters them.
 * The adapter outlives each view, so its own receivers and those of its holders are released in
 * onDestroyView.
 */
package app.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preferences.ExportImportOption;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FavoritesFragment2 extends BaseListFragment {
    /**
     * Set in onAttach and cleared in onDetach; a selection dereferences it, so it must be set
     * while rows can be tapped.
     */
    private OnFavoriteSelectedListener listener;
    /**
     * Created once per fragment and kept across view recreations, so every view attaches the same
     * adapter, which registers its receivers again each time.
     */
    private FavoritesOptionsAdapter adapter = new FavoritesOptionsAdapter(new SelectionListener() {
        @Override
        public void onSelected(int position) {
            // The position indexes the same model list the adapter binds from. Title strings and
            // TextItem notes are not ExportImportOption, so taps on them do nothing.
            Object current = FavoritesMenuModel.getInstance().getItem(position);
            if (current instanceof ExportImportOption){
                final ExportImportOption opt = (ExportImportOption) current;
                listener.onFavoriteSelected(opt);
            }

        }

        @Override
        public void onLongPressed(int position) {

        }
    });
    private BroadcastReceiver importReceiver;
    private BroadcastReceiver optionsReceiver;
    public FavoritesFragment2() {
        // Rebuilding here makes the singleton match the current purchase state and favourites
        // before the first bind.
        FavoritesMenuModel.getInstance().rebuildItems();
    }
    private void setupRecyclerView(View rootView){

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // Uses Shared.currentContext rather than the inflater's context for the layout manager and
        // divider.
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(Shared.currentContext,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
        // Forces a full rebind, since the model may have been rebuilt while no view existed.
        adapter.notifyDataSetChanged();
    }
    public static FavoritesFragment2 newInstance() {
        FavoritesFragment2 fragment = new FavoritesFragment2();
        return fragment;
    }
    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }
    public interface OnFavoriteSelectedListener {
        void onFavoriteSelected(ExportImportOption option);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Older attach callback: it only sets the listener when the activity implements it and
        // never throws.
        if (activity instanceof OnFavoriteSelectedListener) {
            listener = (OnFavoriteSelectedListener) activity;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFavoriteSelectedListener) {
            listener = (OnFavoriteSelectedListener) context;
        } else {
            // The Context form fails fast when the host cannot receive selections.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Rebuilds the menu model and broadcasts kUpdateFavoritesManagerOptions, so the first bind
        // shows current options.
        FavoritesTransfer.getInstance().refreshFavoritesManager();
    }

    /**
     * The settings tab shows this fragment again after a destroy, so its receivers go with each
     * onDestroy and come back here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires on kFavoritesImportChanged, which the import mode dialog sends after saving the
        // choice, so rows redraw with it.
        LocalBroadcastManager
                .getInstance(Shared.currentContext)
                .registerReceiver(importReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        adapter.notifyDataSetChanged();
                    }
                }, new IntentFilter(Shared.kFavoritesImportChanged));
        // Fires after refreshFavoritesManager rebuilds the model; a plain notifyDataSetChanged is
        // enough because getItemCount reads the model's size directly.
        LocalBroadcastManager
                .getInstance(Shared.currentContext)
                .registerReceiver(optionsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        adapter.notifyDataSetChanged();
                    }
                }, new IntentFilter(Shared.kUpdateFavoritesManagerOptions));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter's two receivers and those of the holders of this view, and
        // empties the holder list so the next view starts clean.
        adapter.releaseReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so each fragment instance has exactly one pair
        // registered while it lives.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(importReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(optionsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorites_layout, container, false);
        setupRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not hold it.
        listener = null;
    }

}
