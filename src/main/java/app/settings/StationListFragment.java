/*
 * Lists the entries of AutoSettings.settings through SettingsAdapter3 and passes taps on
 * AutoSetting entries to the host through OnItemSelectedListener. onViewCreated sets up the list
 * by finding item_list in the activity; if it is absent, no adapter is created and getAdapter
 * returns null. onAttach casts the host context to the listener interface.
 */
package app.settings;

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

public class StationListFragment extends BaseListFragment {


    /**
     * Arguments are an empty bundle; the fragment reads none.
     */
    public static StationListFragment newInstance() {

        StationListFragment fragment = new StationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private OnItemSelectedListener listener;
    /**
     * Null until setupRecyclerView finds the list view.
     */
    private SettingsAdapter3 adapter;

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    public StationListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_item_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupRecyclerView() {

        RecyclerView recyclerView = getActivity().findViewById(R.id.item_list);
        // Without the list view, setup stops here and the adapter stays null.
        if (recyclerView == null) {
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.requestDisallowInterceptTouchEvent(true);

        adapter = new SettingsAdapter3(new SelectionListener() {
            @Override
            public void onSelected(int position) {

                AutoSettings settings = AutoSettings.getInstance();
                // Entries of any other type than AutoSetting are ignored on tap.
                Object item = settings.settings.get(position);

                // The position indexes AutoSettings.settings, the list SettingsAdapter3 shows.
                if(item instanceof AutoSettings.AutoSetting) {

                    AutoSettings.AutoSetting selectedItem = (AutoSettings.AutoSetting) settings.settings.get(position);

                    // Nothing is sent if no listener is stored.
                    if (listener != null) {

                        listener.onItemSelected(selectedItem);
                    }
                }
            }

            @Override
            public void onLongPressed(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The unchecked cast throws ClassCastException if the host does not implement
        // OnItemSelectedListener.
        listener = (OnItemSelectedListener) context;
    }

    /**
     * The host receives the AutoSetting entry that was tapped.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AutoSettings.AutoSetting item);
    }
}
