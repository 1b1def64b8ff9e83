/*
 * Shows a settings banner with a title, a message, a dismiss button, a configuration button and a
 * two-row list for choosing the playback buffer mode. Dismissing stores a flag in shared
 * preferences and hides the message and the dismiss button. The list is built in onActivityCreated
 * from a fixed BufferType array, and OptionAdapter shows it. A tap checks the premium state: users
 * who are not premium get a local broadcast asking to show the premium screen, and premium users
 * have cut protection switched in PlaybackBufferSettings. Premium users' choice is also passed to
 * the host, which onAttach requires to implement OnModeSelectedListener.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.PlaybackBufferSettings;
import com.jaldafen.radiofm.PlaybackBufferSettings.BufferType;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class BannerFragment extends BaseListFragment {

    private OptionAdapter adapter;
    private OnModeSelectedListener listener;
    private TextView titleView;
    private TextView messageView;
    private Button dismissButton;
    private Button configButton;
    /**
     * dismissBanner writes true under this key through the shared preferences editor.
     */
    private String prefKey = "banner_alert_disabled";

    /**
     * Arguments are an empty bundle; the fragment reads no arguments.
     */
    public static BannerFragment newInstance() {

        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        // Stays null until setupList runs in onActivityCreated.
        return adapter;
    }

    public BannerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_banner, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);

        dismissButton = view.findViewById(R.id.dismiss_button);
        configButton = view.findViewById(R.id.config_button);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBanner();
            }
        });

        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.showConfigurationWebpage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupList finds the list through getActivity(), so it runs here, once the activity
        // exists and this fragment's view is in its hierarchy.
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupList() {

        // The list is looked up in the activity's view tree, not in the fragment's own root view.
        RecyclerView recyclerView = getActivity().findViewById(R.id.option_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.requestDisallowInterceptTouchEvent(true);

        // Row position indexes this array: row 0 is NEW_DISABLED and row 1 is NEW_ENABLED, in the
        // same order the adapter draws them.
        final BufferType[] modes = {BufferType.NEW_DISABLED, BufferType.NEW_ENABLED};

        final SelectionListener cutProtectionListener = new SelectionListener() {
            @Override
            public void onSelected(int position) {

                PurchaseManager.PremiumState state = PurchaseManager.getInstance().getState();
                // Any state other than PREMIUM only asks for the premium screen; no setting
                // changes and the host is not told.
                if(state != PurchaseManager.PremiumState.PREMIUM) {
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
                else {

                    BufferType mode = modes[position];
                    // Example: tapping row 1 gives NEW_ENABLED and calls
                    // setCutProtectionEnabled(true); tapping row 0 calls it with false.
                    PlaybackBufferSettings.getInstance().setCutProtectionEnabled(mode == BufferType.NEW_ENABLED);
                    // The host activity stored in onAttach receives the chosen mode.
                    listener.onModeSelected(mode);
                }
            }

            @Override
            public void onLongPressed(int position) {

            }
        };

        // The adapter gets the same array the listener indexes, so a clicked position maps to the
        // mode that row shows.
        adapter = new OptionAdapter(cutProtectionListener, modes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // This older overload and the Context overload below both store the host as listener and
        // throw a RuntimeException if it does not implement OnModeSelectedListener.
        if (activity instanceof OnModeSelectedListener) {
            listener = (OnModeSelectedListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Fails at attach time rather than at the first selection if the host lacks the interface.
        if ((context instanceof OnModeSelectedListener)) {

            listener = (OnModeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBufferListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Drops the reference so the fragment no longer holds the activity after detaching.
        listener = null;
    }

    public interface OnModeSelectedListener {
        void onModeSelected(BufferType mode);
    }

    private void dismissBanner() {

        // commit writes the flag synchronously before the views are hidden; the title and
        // configuration button stay visible.
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(prefKey, true);
        editor.commit();

        dismissButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }
}
