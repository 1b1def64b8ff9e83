/*
 * Shows a fixed list of eighteen font options in a RecyclerView and reports a tapped one to the
 * host activity. The constructor fills the list and builds the adapter with its selection
 * listener. onAttach takes the host as MenuListener and onDetach drops it. A tap reaches the host
 * only for premium users; everyone else triggers a premium prompt broadcast.
 */
package app.settings;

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

import app.preferences.FontOption;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;

/**
 * The font picker of the styles screen. Lists the FontOption values 0 to 17 through FontAdapter
 * and hands the chosen one to the host MenuListener.
 */
public class SettingsMenuFragment extends BaseListFragment {

    private MenuListener listener;
    private FontAdapter adapter;
    /**
     * Adapter position n maps to the option with value n.
     */
    private ArrayList fonts = new ArrayList();

    /**
     * Attaches an empty argument Bundle; nothing in this class reads it.
     */
    public static SettingsMenuFragment newInstance() {
        SettingsMenuFragment fragment = new SettingsMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsMenuFragment() {
        // Value i goes in at index i, which keeps the position-to-option mapping that onSelected
        // relies on.
        for (int i = 0; i < 18; i++) {
            fonts.add(new FontOption(i));
        }
        // The adapter is built here rather than in onCreateView, so getAdapter returns the same
        // instance for the fragment's whole life.
        adapter = new FontAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Like the theme picker, only premium users can pick; everyone else gets the
                // kShowPremium broadcast.
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    // Uses the listener set in onAttach, and the tapped position indexes fonts
                    // directly.
                    listener.onFontSelected((FontOption) fonts.get(position));
                } else {
                    // The broadcast goes through Shared.currentContext, not through this
                    // fragment's context.
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }

            // Long presses have no action in this list.
            @Override
            public void onLongPressed(int position) {
            }
        }, fonts);
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MenuListener fails at attach time, before any tap could
        // reach a missing listener.
        if (context instanceof MenuListener) {
            listener = (MenuListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MenuListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        // Layout manager and divider are built from Shared.currentContext.
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the activity after detaching.
        listener = null;
    }

    public interface MenuListener {
        void onFontSelected(FontOption font);
    }
}
