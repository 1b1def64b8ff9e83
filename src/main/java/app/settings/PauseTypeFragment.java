/*
 * Lets the user pick a pause type, and only premium users can change it. onCreateView just
 * inflates the layout. onActivityCreated then finds the list through the activity and attaches a
 * PauseTypeAdapter. When a row is tapped, a non-premium user triggers a local broadcast asking to
 * show the premium offer. For a premium user, the index becomes a PauseType, PauseSettings stores
 * it, and the host is told through PauseTypeListener.
 */
package app.settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class PauseTypeFragment extends BaseListFragment {

    /**
     * Assigned in setupRecyclerView, which runs from onActivityCreated.
     */
    private PauseTypeAdapter adapter;

    /**
     * Host activity, bound in onAttach and cleared in onDetach.
     */
    private PauseTypeListener listener;

    private void setupRecyclerView() {
        // The list is found through getActivity() rather than the view from onCreateView. This works only
        // when onActivityCreated runs at a point where getActivity() can find that id.
        RecyclerView recyclerView = getActivity().findViewById(R.id.pause_type_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Asks the list's parents not to intercept touch events, so taps on the rows reach the
        // list.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        // The adapter exists only after onActivityCreated, so getAdapter() returns null before then.
        adapter = new PauseTypeAdapter(new SelectionListener() {
            @Override
            public void onSelected(int pos) {
                // The premium state is checked at tap time, so a purchase made while the screen is
                // open takes effect on the next tap.
                boolean isPremium = PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM;
                if (!isPremium) {
                    // Sent as a local broadcast, so only receivers inside this app registered for
                    // Shared.kShowPremium see it. The setting stays unchanged.
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                } else {
                    // Turns the tapped index into a type using the same order as
                    // PauseTypeAdapter's array: 0 is LIVE and 1 is CONTINUE.
                    PauseSettings.PauseType selected = new PauseSettings.PauseType[] {
                            PauseSettings.PauseType.LIVE,
                            PauseSettings.PauseType.CONTINUE}[pos];
                    // Stores the value, commits it to preferences and refreshes the player, all
                    // before the host is notified.
                    PauseSettings.getInstance().setPauseType(selected);
                    // Tells the host that the stored setting has changed.
                    listener.onPauseTypeSelected();
                }
            }

            @Override
            public void onLongPressed(int pos) {

            }
        });
        // The list is not refreshed here. The ticks show the setting as it was when the rows were
        // bound.
        recyclerView.setAdapter(adapter);
    }

    public static PauseTypeFragment newInstance() {
        PauseTypeFragment fragment = new PauseTypeFragment();
        Bundle args = new Bundle();
        // Attaches an empty argument bundle. The fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // List setup waits until here, because it looks the list up through getActivity() rather
        // than through the inflated view.
        setupRecyclerView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a PauseTypeListener gets a RuntimeException during attach.
        if (activity instanceof PauseTypeListener) {
            listener = (PauseTypeListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Context overload applies the same requirement to the context that was passed in.
        if (context instanceof PauseTypeListener) {
            listener = (PauseTypeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBufferListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pause_type, container, false);
        // Only inflates the layout; the adapter is attached later in onActivityCreated.
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to the activity after detaching.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface PauseTypeListener {
        void onPauseTypeSelected();
    }

}
