/*
 * Hosts the favorites category list in a RecyclerView and forwards the RadioCategory of a tapped
 * row to the host activity. The host must implement OnFragmentInteractionListener or attaching
 * throws, and the reference is dropped again on detach. The adapter is created with the fragment.
 * onCreateView wires that adapter into the list and copies this fragment's highlightEnabled flag
 * onto it.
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
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

public class FavoritesFragment extends BaseListFragment
{
    private OnFragmentInteractionListener listener;
    /**
     * The callback reads listener only at click time; the field is null before attach and after onDetach
     * clears it.
     */
    private FavoritesAdapter adapter = new FavoritesAdapter(new SelectionListener() {
        @Override
        public void onSelected(int index)
        {
            // index is the adapter position reported by the view holder, mapped to a category by
            // the adapter's fixed row order, e.g. 1 gives FAVORITE.
            final RadioManager.RadioCategory mode = adapter.getMode(index);
            listener.onModeSelected(mode);
        }

        @Override
        public void onLongPressed(int index) {

        }
    });
    /**
     * Copied to the adapter only in setupRecyclerView, so it must be set before the view is
     * created to have any effect.
     */
    public boolean highlightEnabled = true;

    public static FavoritesFragment newInstance()
    {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    public FavoritesFragment() {}

    @Override
    public ResumeAwareAdapter getAdapter()
    {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host without the callback fails here at attach time rather than at the first tap.
        if (context instanceof FavoritesFragment.OnFragmentInteractionListener)
        {
            this.listener = ((FavoritesFragment.OnFragmentInteractionListener)context);
        }
        else
        {
            throw (new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener"));
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Same host check as the Context overload, applied when the framework passes the host as
        // an Activity.
        if (activity instanceof FavoritesFragment.OnFragmentInteractionListener)
        {
            this.listener = ((FavoritesFragment.OnFragmentInteractionListener)activity);
        }
        else
        {
            throw (new RuntimeException(Shared.currentContext.toString() + " must implement OnFragmentInteractionListener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The list is configured as soon as the layout is inflated, so the adapter is attached
        // before the view is returned.
        this.setupRecyclerView(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referencing the detached host.
        this.listener = null;
    }

    private void setupRecyclerView(View view)
    {
        RecyclerView listView = view.findViewById(R.id.recycler_view);

        // The layout manager and divider decoration are built with Shared.currentContext rather
        // than the inflated view's context.
        listView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));

        // vertical dividers between items
        listView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));

        listView.setItemAnimator(new DefaultItemAnimator());

        // assign adapter
        listView.setAdapter(this.adapter);

        // The flag is copied after the adapter is attached, and notifyDataSetChanged rebinds every
        // row so icon visibility reflects it.
        this.adapter.highlightEnabled = this.highlightEnabled;
        this.adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onModeSelected(RadioManager.RadioCategory mode);
    }
}
