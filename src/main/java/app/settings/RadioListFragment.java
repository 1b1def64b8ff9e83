/*
 * Shows a RecyclerView of RadioStartAdapter start options and forwards each tap to the hosting
 * activity. The adapter is built in the constructor, so the editMode given there is handed to the
 * adapter. The click callback checks editMode to send a tap to onRadioRemoveRequested or to
 * onRadioSelected. The host must implement OnRadioActionListener: onAttach stores it and onDetach
 * clears it.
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

public class RadioListFragment extends BaseListFragment  {


    private OnRadioActionListener listener;
    private RadioStartAdapter adapter;

    public  boolean editMode = false;

    public static RadioListFragment newInstance() {
        return new RadioListFragment();
    }

    public static RadioListFragment newInstanceWithFlag(boolean editMode) {
        return new RadioListFragment(editMode);
    }

    private void initAdapter(){

        // The callback reads the editMode field at tap time, while the adapter only receives the
        // value the field had at construction.
        adapter = new RadioStartAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                RadioStartAdapter.StartOption option = adapter.getOption(position);

                if(editMode)
                    listener.onRadioRemoveRequested(option);
                else
                    listener.onRadioSelected(option);
            }

            @Override
            public void onLongPressed(int position) {

            }
        }, editMode);

    }

    /**
     * This is the constructor the framework uses when it recreates the fragment, so a recreated
     * instance starts outside edit mode.
     */
    public RadioListFragment(){
        this(false);
    }

    public RadioListFragment(boolean editMode) {
        this.editMode = editMode;
        initAdapter();
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both onAttach overloads enforce the same rule. A host that does not implement
        // OnRadioActionListener makes attaching fail with a RuntimeException.
        if (activity instanceof OnRadioActionListener) {
            listener = (OnRadioActionListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnRadioActionListener) {
            listener = (OnRadioActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }




    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_maincategories, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        // The layout manager gets the application context, while the divider uses
        // Shared.currentContext.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        // The adapter outlives the view, so notifying here makes every row bind again into the
        // newly inflated list.
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        listener = null;
    }

    public interface OnRadioActionListener {

        void onRadioSelected(RadioStartAdapter.StartOption option);
        void onRadioRemoveRequested(RadioStartAdapter.StartOption option);

    }

}
