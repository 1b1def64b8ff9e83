/*
 * Shows three theme options, with values 0, 1 and 2, in a vertical list and passes the tapped one
 * to the host activity, which must implement CategoryListener. The constructor builds the adapter
 * and its list once, and they outlive any view; each onCreateView attaches them to a fresh
 * RecyclerView. A tap goes through the adapter's SelectionListener, which checks PurchaseManager.
 * Only in the PREMIUM state does the option reach the activity; otherwise a local broadcast with
 * the Shared.kShowPremium action is sent instead.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preferences.ThemeOption;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CategoryFragment extends Fragment {

    private CategoryListener listener;
    private CategoryAdapter adapter;
    /**
     * Field initializers run before the constructor body, so this list already holds its three
     * options when the constructor hands it to the adapter.
     */
    private ArrayList categories = new ArrayList() { {
        add(new ThemeOption(0));
        add(new ThemeOption(1));
        add(new ThemeOption(2));
    } };


    private void setupRecycler(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.categories_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Forces a full rebind, so the check mark reflects the current dark theme each time the
        // view is made.
        adapter.notifyDataSetChanged();
    }
    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment CategoryFragment.
     */
    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryFragment() {
        adapter = new CategoryAdapter(
                new SelectionListener() {
                    @Override
                    public void onSelected(int position) {
                        // Any state other than PREMIUM sends the broadcast and leaves the theme
                        // untouched.
                        if(PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                            ThemeOption category = (ThemeOption) categories.get(position);
                            // The listener is assigned in onAttach, so this call relies on the
                            // fragment having been attached.
                            listener.onCategorySelected(category);
                        } else {
                            Intent i = new Intent(Shared.kShowPremium);
                            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(i);
                        }
                    }

                    @Override
                    public void onLongPressed(int position) {
                    }
                }, categories);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept alongside onAttach(Context). This overload assigns the listener quietly, while the
        // Context overload throws when the host lacks CategoryListener.
        if (activity instanceof CategoryListener) {
            listener = (CategoryFragment.CategoryListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CategoryListener) {
            listener = (CategoryListener) context;
        } else {
            // Fails at attach time, so a host without CategoryListener never reaches the listener
            // call in onSelected with a null listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        setupRecycler(v);

        return v;
    }

    public interface CategoryListener {
        void onCategorySelected(ThemeOption category);
    }
}
