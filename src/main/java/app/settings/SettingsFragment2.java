/*
 * Hosts the settings list. Each onCreateView wires a RecyclerView to one adapter that lasts as
 * long as the fragment, and onDestroyView releases that adapter's local receivers. A tap on a
 * PreferenceItem row is looked up in SettingsList by position and passed to the host activity,
 * which must implement OnSettingSelectedListener.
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

import app.preferences.PreferenceItem;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class SettingsFragment2 extends BaseListFragment {

    /**
     * Set in onAttach and cleared in onDetach; onSelected calls it without a null check.
     */
    private OnSettingSelectedListener listener;

    /**
     * The adapter is built at field initialisation and serves each view of this fragment. It
     * listens from setupRecyclerView until onDestroyView.
     */
    private SettingsAdapter2 adapter = new SettingsAdapter2(new SelectionListener() {

        @Override
        public void onSelected ( int position ) {

            // position indexes the same SettingsList the adapter binds, so the instanceof check
            // skips taps on header Strings.
            Object record = SettingsList.getInstance().getItem(position);
            if (record instanceof PreferenceItem) {
                PreferenceItem item = (PreferenceItem) record;
                listener.onSettingSelected(item);
            }
        }

        @Override
        public void onLongPressed ( int index ) {

        }
    });

    /**
     * setup the recycler view for showing the settings
     */
    private void setupRecyclerView(View parent) {

        RecyclerView recyclerView = parent.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setAdapter calls the adapter's onAttachedToRecyclerView, which registers its styles
        // receiver; onDestroyView releases it.
        recyclerView.setAdapter(adapter);
        // Forces every row to bind again from AppSettings, including when the same adapter is
        // reused for a new view.
        adapter.notifyDataSetChanged();
    }

    public static SettingsFragment2 newInstance ( ) {
        SettingsFragment2 fragment = new SettingsFragment2();
        return fragment;
    }

    @Override public ResumeAwareAdapter getAdapter ( ) {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        // Assigns only when the activity implements the interface; the Context overload below
        // throws instead.
        if (a instanceof OnSettingSelectedListener) {
            listener = (OnSettingSelectedListener) a;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnSettingSelectedListener) {
            listener = (OnSettingSelectedListener) context;
        } else {
            // Fails the attach at once when the host does not implement OnSettingSelectedListener.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parent = inflater.inflate(R.layout.fragment_list, container, false);

        setupRecyclerView(parent);

        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on each view teardown, so the receivers of the adapter and of every tracked holder
        // are dropped. The next onCreateView registers new ones through setAdapter.
        adapter.releaseReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so the fragment holds no reference to the detached activity.
        listener = null;
    }

    /**
     * Implemented by the host activity, which receives the tapped PreferenceItem.
     */
    public interface OnSettingSelectedListener {
        void onSettingSelected ( PreferenceItem item);
    }

}
