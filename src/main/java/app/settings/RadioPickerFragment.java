/*
 * Shows the radio categories from RadioAdapter and reports the one the user taps to the host
 * through OnRadioPickListener. The public flags are read at different times. highlightSelection is
 * copied into the adapter when the view is created, while selectForResult, selectedRadioId and
 * androidAutoMode are read on each tap. setSelected replaces the choice the adapter loaded from
 * preferences. The host must implement OnRadioPickListener to attach, and onDetach drops it.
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

public class RadioPickerFragment extends BaseListFragment  {

    public boolean highlightSelection = true;
    public boolean selectForResult = false;
    public boolean androidAutoMode = false;
    public String selectedRadioId;

    private OnRadioPickListener listener;
    private RadioAdapter adapter;

    public static RadioPickerFragment newInstance() {
        return new RadioPickerFragment(true);
    }

    /**
     * The constructor the fragment manager calls when it restores the screen, as newInstance
     * builds it.
     */
    public RadioPickerFragment() {
        this(true);
    }

    public RadioPickerFragment(boolean includeFavorite) {
          // Each tap maps the position back to a category. With selectForResult set, the host gets
          // it together with selectedRadioId. Otherwise the host gets it with the adapter's
          // current highlight flag and androidAutoMode.
          adapter = new RadioAdapter(new SelectionListener() {
            @Override
            public void onSelected(int position) {
                RadioManager.RadioCategory radio = adapter.getRadio(position);

                if(selectForResult) {
                    listener.onRadioChosenById(radio, selectedRadioId);
                } else
                    listener.onRadioChosen(radio, adapter.highlightSelected, androidAutoMode);
            }

            @Override
            public void onLongPressed(int position) {

            }
        }, includeFavorite);
    }

    private void setupRecyclerView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(Shared.currentContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        // This is applied before notifyDataSetChanged, so the rebind already uses it. A change to
        // highlightSelection after this point reaches the adapter only when the view is created
        // again.
        adapter.highlightSelected = highlightSelection;
        adapter.notifyDataSetChanged();
    }


    @Override
    public ResumeAwareAdapter getAdapter() {
        return adapter;
    }

    /**
     * Writes straight into the adapter without notifying it, so visible rows change only at their
     * next bind. A value set before onCreateView is picked up by the first layout.
     */
    public void setSelected(RadioManager.RadioCategory radio){
        adapter.selected = radio;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both onAttach overloads require the host to implement OnRadioPickListener and throw a
        // RuntimeException otherwise.
        if (activity instanceof OnRadioPickListener) {
            listener = (OnRadioPickListener) activity;
        } else {
            throw new RuntimeException(Shared.currentContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRadioPickListener) {
            listener = (OnRadioPickListener) context;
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
        setupRecyclerView(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached host is kept.
        listener = null;
    }

    public interface OnRadioPickListener {

        void onRadioChosen(RadioManager.RadioCategory radio, boolean isScreen, boolean androidAuto);
        void onRadioChosenById(RadioManager.RadioCategory radio, String id);

    }

}
