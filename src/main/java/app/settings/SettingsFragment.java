/*
 * Hosts the settings list and passes taps on SettingsItem rows to the activity through
 * OnSettingClickListener. The RecyclerView is found in the activity's layout and set up in
 * onActivityCreated, each time with a new SettingsAdapter, and onDestroyView releases that
 * adapter's receivers. A fragment-level receiver, registered in onCreate and unregistered in
 * onDestroy, rebuilds the repository on premium changes and rebinds the list on both of its
 * actions. The receiversRegistered flag keeps onCreate from registering that receiver again while
 * it is still registered.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class SettingsFragment extends BaseListFragment {

    private SettingsAdapter adapter;
    private OnSettingClickListener listener;

    /**
     * One receiver instance is registered for two actions, and the action string picks the branch:
     * a premium change rebuilds the list, because its entries depend on premium state, while the
     * Android Auto alert change only rebinds.
     */
    BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Shared.kPremiumChanged)) {
                SettingsRepository.getInstance().buildItems();
                // adapter is still null before setupRecyclerView runs, or when setup returned
                // early.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(Shared.kShowAndroidAutoAlertChanged)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private boolean receiversRegistered = false;

    private void setupRecyclerView() {
        // Looked up through the activity rather than this fragment's view; if it is not found,
        // setup is skipped and no adapter is created.
        RecyclerView recyclerView = this.getActivity().findViewById(R.id.mRecyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Asks the parent views not to intercept touch events for the list.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        adapter = new SettingsAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Same position indexing as the adapter; taps on header Strings fail the class
                // check and are ignored.
                Object listItem = SettingsRepository.getInstance().getItem(position);
                if (listItem.getClass() == SettingsItem.class) {
                    SettingsItem item = (SettingsItem)listItem;

                    // Clicks are dropped while no listener is attached, for example after onDetach
                    // clears it.
                    if (listener != null) {

                        listener.onSettingClicked(item);

                        if (item.option == SettingsItem.SettingsOption.RELOAD_XML) {
                            // Rebinds so the RELOAD_XML row reflects the repository's canReload
                            // flag after the host has handled the click.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onLongPressed(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        // Null until setupRecyclerView has created the adapter.
        return this.adapter;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Returns early when the fragment has no activity, since the list is looked up through it.
        if (this.getActivity() == null) {
            return;
        }

        RecyclerView recyclerView = this.getActivity().findViewById(R.id.mRecyclerView);
        if (recyclerView != null) {
            // Jumps back to the first row on refresh.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs here because it needs the activity's view hierarchy to already contain the
        // list.
        this.setupRecyclerView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This Activity overload only stores the listener; the Context overload below throws for a
        // host without the interface.
        if (activity instanceof OnSettingClickListener) {
            listener = (OnSettingClickListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnSettingClickListener) {
            // A host that lacks the interface fails at attach time with a RuntimeException.
            listener = (OnSettingClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.receiversRegistered == false) {
            LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(this.settingsReceiver, new IntentFilter(Shared.kPremiumChanged));
            LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(this.settingsReceiver, new IntentFilter(Shared.kShowAndroidAutoAlertChanged));
            this.receiversRegistered = true;
            // The premium state may have changed while the receivers were released.
            SettingsRepository.getInstance().buildItems();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter's receivers go away with the view; the next onActivityCreated builds a
            // new adapter that registers its own.
            adapter.releaseReceivers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tab shows this fragment again later, and onCreate then registers anew.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(this.settingsReceiver);
        // Reset so the next onCreate registers the receiver again.
        this.receiversRegistered = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the activity outlives the attachment.
        listener = null;
    }

    public interface OnSettingClickListener {
        /**
         * Receives only SettingsItem rows, never headers.
         */
        void onSettingClicked(SettingsItem item);
    }

}
