/*
 * Shows the user's custom stations, or an empty-state panel when there are none, and reports
 * station taps and the add button to the host, which must implement StationListCallbacks. In the
 * fragment lifecycle onViewCreated runs before onActivityCreated. So the empty state is set first
 * from this fragment's own view, and setupRecycler then finds the list through the activity and
 * installs a new StationAdapter. BaseListFragment reaches that adapter through getAdapter, and
 * initList runs in onCreate.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.CustomRadio;
import com.jaldafen.radiofm.CustomRadioManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class StationListFragment2 extends BaseListFragment {

    private StationListCallbacks callbacks;
    private StationAdapter stationAdapter;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    private void setupRecycler() {
        // Searches the whole activity hierarchy. If the list isn't found, no adapter is made and
        // getAdapter keeps returning the earlier one, or null.
        RecyclerView recyclerView = getActivity().findViewById(R.id.station_recycler_view);
        if(recyclerView == null) {
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.requestDisallowInterceptTouchEvent(true);
        stationAdapter = new StationAdapter(
                new SelectionListener() {
                    @Override
                    public void onSelected(int position) {
                        // Looks the station up by position in the manager's list, the same list
                        // the adapter binds from, so the tapped row and the station match.
                        CustomRadio station = (CustomRadio) CustomRadioManager.getInstance().radios.get(position);
                        // Guarded, though onAttach already throws when the host lacks
                        // StationListCallbacks.
                        if(callbacks != null) {
                            callbacks.onStationSelected(station);
                        }
                    }

                    @Override
                    public void onLongPressed(int position) {

                    }
                }
        );
        recyclerView.setAdapter(stationAdapter);
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment StationListFragment2.
     */
    public static StationListFragment2 newInstance() {
        StationListFragment2 fragment = new StationListFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmptyState() {
        // With zero stations the empty panel shows and the list is hidden; with one or more it is
        // the reverse.
        boolean empty = CustomRadioManager.getInstance().radios.size() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public StationListFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StationListCallbacks) {
            callbacks = (StationListCallbacks) context;
        } else {
            // Throws at attach, so the add button and station taps find callbacks set.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_radio_list, container, false);
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return stationAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the recycler field and the empty view are already set when
        // the adapter is installed.
        setupRecycler();
    }

    @Override
    public void onViewCreated(View v, Bundle state) {
        super.onViewCreated(v, state);
        View addButton = v.findViewById(R.id.add_custom_radio_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the host directly, relying on onAttach having set callbacks.
                callbacks.onAddRequested();
            }
        });
        // Taken from this fragment's own view, like emptyView. updateEmptyState needs both to be
        // non-null.
        recyclerView = v.findViewById(R.id.station_recycler_view);
        emptyView = v.findViewById(R.id.empty_custom_radios_list_layout);
        updateEmptyState();
    }

    public interface StationListCallbacks {
        void onAddRequested();
        void onStationSelected(CustomRadio station);
    }
}
