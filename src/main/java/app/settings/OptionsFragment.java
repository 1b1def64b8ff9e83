/*
 * Shows three sort choices in a list and reports the chosen one to the host activity, but only for
 * premium users; other users trigger a local broadcast asking for the premium screen instead. The
 * adapter is built in the constructor, so it exists before any view; setMode must be called before
 * the list binds because the adapter reads the mode on every bind. The host must implement
 * OnOptionSelectedListener, checked when the fragment attaches, and the reference is dropped again
 * on detach.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import app.preferences.PreferenceItem;
import app.preferences.SortOption;

import java.util.ArrayList;

public class OptionsFragment extends BaseListFragment {
    /**
     * The same list instance is handed to the adapter, so an adapter position indexes straight
     * into it: position 0, 1 and 2 hold SortOption values 0, 1 and 2.
     */
    private ArrayList options = new ArrayList() {{
        add(new SortOption(0));
        add(new SortOption(1));
        add(new SortOption(2));
    }};

    private OptionsAdapter adapter;

    private OnOptionSelectedListener listener;
    private PreferenceItem selectedMode;

    public OptionsFragment() {
        // Captured so the anonymous listener can pass this fragment along to the host.
        OptionsFragment fragment = this;
        this.adapter = new OptionsAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Premium state is read at tap time, so a purchase made while the list is open
                // applies on the next tap without rebuilding anything.
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    SortOption option = (SortOption) options.get(position);
                    // listener is set in onAttach and cleared in onDetach.
                    listener.onOptionSelected(fragment, option);
                } else {
                    // Non-premium taps send Shared.kShowPremium on the app-local bus and report
                    // nothing to the host.
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }

            @Override
            public void onLongPressed(int position) {

            }
        }, this.options);
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.options_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Forces a full rebind so every row reflects the current mode and saved sort order.
        this.adapter.notifyDataSetChanged();
    }

    public static OptionsFragment newInstance() {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        // The arguments bundle stays empty; this fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return this.adapter;
    }

    public PreferenceItem getMode() {
        return this.selectedMode;
    }

    public void setMode(PreferenceItem currentMode) {
        this.selectedMode = currentMode;
        // Both the labels and the check icon depend on the mode, so all rows are rebound after it
        // changes.
        this.adapter.setMode(currentMode);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This Activity overload only stores the listener; the Context overload below is the one
        // that rejects a host without the interface.
        if (activity instanceof OnOptionSelectedListener) {
            listener = (OnOptionSelectedListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that lacks the interface fails here with a RuntimeException instead of at its
        // first tap.
        if (context instanceof OnOptionSelectedListener) {
            listener = (OnOptionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_options_list, container, false);

        this.setupRecyclerView(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        listener = null;
    }

    /**
     * Receives the fragment as well as the choice, so the host can read getMode to tell which mode
     * the choice belongs to.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionsFragment fragment, SortOption item);
    }

}
