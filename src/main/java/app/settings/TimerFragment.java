/*
 * Shows the sleep timer options and hands the chosen TimerOption to the host activity. The host
 * must implement OnOptionSelectedListener, and onAttach rejects any other host with a
 * RuntimeException. A tap reaches the adapter's SelectionListener, which maps the row position to
 * an option and calls the host.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.TimerMenuAdapter.TimerOption;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class TimerFragment extends BaseListFragment {
    private OnOptionSelectedListener listener;
    /**
     * The adapter is made with the fragment, but its listener reads the listener field at tap
     * time, so the host set in onAttach must be in place when a row is tapped.
     */
    private TimerMenuAdapter adapter = new TimerMenuAdapter(new SelectionListener() {
        @Override
        public void onSelected(int position) {
            // The row position is the option's index in the adapter's fixed list, e.g. position 4
            // gives RESTORE_DEFAULTS.
            TimerOption option = adapter.getOption(position);
            listener.onOptionSelected(option);

        }

        @Override
        public void onLongPressed(int position) {

        }
    });

    public static TimerFragment newInstance() {
        TimerFragment fragment = new TimerFragment();
        return fragment;
    }

    /**
     * Gives BaseListFragment the same adapter that onCreateView attaches.
     */
    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Either attach path stores the host as listener or throws, so a host without the
        // interface fails on attach, not on the first tap.
        if (activity instanceof OnOptionSelectedListener) {
            listener = (OnOptionSelectedListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnOptionSelectedListener) {
            listener = (OnOptionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_list, container, false);

        // Set up the recycler view

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The layout manager uses the application context, while the divider uses
        // Shared.currentContext.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        // Forces a rebind, so summaries read from SleepTimer are current each time the view is
        // built.
        adapter.notifyDataSetChanged();
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Released with the host that onAttach set, so a view made again keeps its listener.
        this.listener = null;
    }

    /**
     * Implemented by the hosting activity to receive the tapped option.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(TimerOption option);
    }
}
