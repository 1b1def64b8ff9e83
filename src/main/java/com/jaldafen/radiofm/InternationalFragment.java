/*
 * Shows the international category: three buttons that open genre, country and language lists
 * through MainActivity, above a child RemoteStationFragment listing INTERNATIONAL stations. Both
 * constructors create that child. onViewCreated places it into R.id.content through the child
 * fragment manager, and getAdapter and onRefresh forward to it.
 */
package com.jaldafen.radiofm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

public class InternationalFragment extends BaseListFragment{
    private Button genresButton;
    private Button countriesButton;
    private Button languagesButton;
    private InternationalListener listener;
    RemoteStationFragment contentFragment;
    public InternationalFragment(InternationalListener listener) {
        this.listener = listener;
        contentFragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.INTERNATIONAL, null);
    }

    /**
     * The framework recreates fragments through the no-argument constructor; this one builds the
     * same child list, but listener stays null.
     */
    public InternationalFragment() {
        contentFragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.INTERNATIONAL, null);
    }

    public static InternationalFragment newInstance(InternationalListener listener){
        final InternationalFragment fragment = new InternationalFragment(listener);
        // The arguments bundle is set but left empty.
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_international, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        genresButton = view.findViewById(R.id.buttonCategoryNational);
        countriesButton = view.findViewById(R.id.buttonCategoryRegional);
        languagesButton = view.findViewById(R.id.buttonCategoryLocal);

        genresButton.setTypeface(AppSettings.getInstance().getTypeface());
        countriesButton.setTypeface(AppSettings.getInstance().getTypeface());
        languagesButton.setTypeface(AppSettings.getInstance().getTypeface());

        // Each handler casts Shared.currentActivity to MainActivity at click time, so that
        // activity must be current when a button is pressed.
        genresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Shared.currentActivity).openInternationalGenres();
            }
        });

        countriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Shared.currentActivity).openCountriesList();
            }
        });

        languagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Shared.currentActivity).openLanguagesList();
            }
        });



        // This runs on every view creation, so a recreated view gets the same contentFragment put
        // back into R.id.content.
        FragmentTransaction transaction  = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_out, R.animator.fade_in);
        transaction.replace(R.id.content, contentFragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss commits even after state has been saved, without throwing, at
        // the cost that the change may be missing when state is restored.
        transaction.commitAllowingStateLoss();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("INTERNATIONALS", "DESTROY");
    }

    @Override
    public ResumeAwareAdapter getAdapter() {
        // Hands back the child list's adapter; the base adapter is the fallback when there is no
        // child.
        if(contentFragment!=null){
            return contentFragment.getAdapter();
        }
        return super.getAdapter();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The list view lives in the child fragment, so it is only looked up when
        // contentFragment.getView() returns a view.
        if (contentFragment.getView() != null) {
            ((RecyclerView) contentFragment.getView().findViewById(R.id.recyclerViewList)).smoothScrollToPosition(0);
        }

    }

    /**
     * Declares no methods; it only types the listener passed to the constructor.
     */
    public interface InternationalListener{

    }
}
