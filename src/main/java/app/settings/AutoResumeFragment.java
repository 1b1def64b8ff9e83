/*
 * Shows a two-row on/off list and reports the tapped row to the host activity as a boolean.
 * onAttach binds the host as a PauseChangeListener or throws. onCreateView inflates the layout and
 * wires its RecyclerView to a ToggleAdapter. A tap on row 0 sends true and a tap on row 1 sends
 * false. The tick on each row comes from the active player's show-ID3 state, which ToggleAdapter
 * reads, and not from anything this fragment stores. onDetach drops the host reference.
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

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class AutoResumeFragment extends BaseListFragment {

    /**
     * Host activity, cast in onAttach; it receives each row selection as a boolean.
     */
    private PauseChangeListener listener;

    /**
     * Created with the fragment, so it outlives view recreation. The anonymous listener maps the
     * row index to the flag: index 0 gives true and index 1 gives false.
     */
    private ToggleAdapter adapter = new ToggleAdapter(new SelectionListener() {
        @Override
        public void onSelected(int pos) {
            // listener is set in onAttach and cleared in onDetach(). A selection outside that span finds
            // it null.
            listener.onId3InfoChanged(pos == 0);
        }

        @Override
        public void onLongPressed(int pos) {

        }
    });

    public boolean enabled = true;

    /**
     * Builds the list inside the view that was just inflated, not through the activity, so it
     * works before the view is attached. It uses a vertical linear layout with dividers between
     * rows.
     */
    private void setupRecyclerView(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.id3_option_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Makes the rows bind again, so their ticks reflect the player's current setting each time
        // the view is created.
        adapter.notifyDataSetChanged();
    }

    public static AutoResumeFragment newInstance() {
        AutoResumeFragment fragment = new AutoResumeFragment();
        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        // Never null, because the adapter is assigned when the field is initialised.
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PauseChangeListener. Any other host gets a RuntimeException at
        // attach time, before a tap can reach the listener.
        if (activity instanceof PauseChangeListener) {
            listener = (PauseChangeListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same check as the Activity overload; the message here names the context that was passed
        // in.
        if (context instanceof PauseChangeListener) {
            listener = (PauseChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_id3_info, container, false);
        setupRecyclerView(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface PauseChangeListener {
        void onId3InfoChanged(boolean enabled);
    }

}
