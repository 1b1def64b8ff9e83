/*
 * Shows three display layouts, GRID, LIST and LIST_XL in that order, and hands the tapped one,
 * with this fragment, to the host, which must implement LayoutListener. The constructor makes the
 * adapter once over the modes list and exposes it to BaseListFragment through getAdapter. initList
 * runs in onCreate, and each new view gets the same adapter in onViewCreated.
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
import com.jaldafen.radiofm.DisplayOptionManager.DisplayOption;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.Arrays;

public class LayoutFragment extends BaseListFragment {

    private LayoutListener listener;
    private LayoutAdapter adapter;
    /**
     * A field initializer, so the list exists before the constructor hands it to the adapter; row
     * positions map directly onto this order.
     */
    private ArrayList modes = new ArrayList(Arrays.asList(DisplayOption.GRID, DisplayOption.LIST, DisplayOption.LIST_XL));

    private void setupRecycler(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.layouts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Full rebind, so the check mark follows the current option each time the view is made.
        adapter.notifyDataSetChanged();
    }
    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment LayoutFragment.
     */
    public static LayoutFragment newInstance() {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LayoutFragment() {
        adapter = new LayoutAdapter(
                new SelectionListener() {
                    @Override
                    public void onSelected(int position) {
                        // Passes this fragment along with the option; for example, tapping the
                        // second row sends LIST.
                        listener.onLayoutSelected(LayoutFragment.this, (DisplayOption) modes.get(position));
                    }

                    @Override
                    public void onLongPressed(int position) {
                    }
                }, modes);
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View v, Bundle state) {
        super.onViewCreated(v, state);
        setupRecycler(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayoutListener) {
            listener = (LayoutListener) context;
        } else {
            // Fails at attach, so onSelected never meets a null listener.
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_layouts, container, false);
    }

    public interface LayoutListener {
        void onLayoutSelected(LayoutFragment fragment, DisplayOption option);
    }
}
