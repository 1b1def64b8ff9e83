/*
 * Shows a placeholder image, title and description for one of three empty station lists, chosen by
 * the ListType passed to the constructor. onViewCreated finds the three views and calls
 * updateEmptyState to fill them. A local broadcast receiver calls updateEmptyState again whenever
 * a display-option change is announced, so the favorites hint follows the current display mode.
 * updateEmptyState does nothing until both the list type and the views exist.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class EmptyStateFragment extends Fragment {

    /**
     * Selects which list's image and texts updateEmptyState writes.
     */
    public enum ListType {
        FAVORITE,
        LAST,
        FREQUENT
    }

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null, and
     * updateEmptyState then leaves the views as inflated.
     */
    private ListType listType;

    private ImageView emptyImage;
    private TextView titleText;
    private TextView descriptionText;

    /**
     * Leaves listType null, so the views keep whatever the layout inflates.
     */
    public EmptyStateFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyImage = view.findViewById(R.id.empty_image);
        titleText = view.findViewById(R.id.empty_title);
        descriptionText = view.findViewById(R.id.empty_description);

        // Runs after all three lookups because updateEmptyState writes all three views but only
        // checks emptyImage.
        updateEmptyState();
    }

    /**
     * Registers the receiver before any view exists, so early broadcasts hit the null guards in
     * updateEmptyState. It is released in onDestroy, and registered again when the fragment is
     * shown again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(displayOptionReceiver, new IntentFilter("display_option_changed"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same receiver field, so broadcasts after
        // destruction no longer reach updateEmptyState.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(displayOptionReceiver);
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_empty_state, container, false);
    }

    private void updateEmptyState() {

        if (listType == null) {
            return;
        }

        // Only emptyImage is tested, since titleText and descriptionText are assigned in the same
        // onViewCreated step and are set whenever it is.
        if (emptyImage == null) {
            return;
        }

        switch (listType) {
            case FAVORITE:
                emptyImage.setImageResource(R.drawable.ic_empty_star);
                titleText.setText("No tienes emisoras favoritas");
                // Wraps the section name in a leading space and a trailing comma, so it reads as
                // an inserted clause in either description sentence below.
                String stationStartLine = " " + Shared.currentContext.getString(R.string.string_stations_start) + ",";
                // The grid mode has no star button, so its text asks for a long press on the logo
                // instead. The receiver registered in onCreate reruns this when the display option
                // changes.
                if (DisplayOptionManager.currentOption != DisplayOptionManager.DisplayOption.GRID) {
                    descriptionText.setText("Añade emisoras como favoritas pulsando en la estrella situada a la derecha de su nombre en la sección" + stationStartLine + " Nacionales o Internacionales");
                } else {
                    descriptionText.setText("Añade emisoras como favoritas dejando pulsado 3 segundos el logo de la emisora en la sección" + stationStartLine + " Nacionales o Internacionales");
                }
                break;
            case LAST:
                emptyImage.setImageResource(R.drawable.ic_empty_history);
                titleText.setText("No tienes emisoras recientes");
                descriptionText.setText("Esta lista se actualizará de forma automática con las últimas emisoras escuchadas");
                break;
            case FREQUENT:
                emptyImage.setImageResource(R.drawable.ic_empty_timer);
                titleText.setText("No tienes emisoras frecuentes");
                descriptionText.setText("Esta lista se actualizará de forma automática con las emisoras más escuchadas");
                break;
        }
    }

    /**
     * The type goes only into the field through the constructor; the attached bundle carries no
     * values.
     */
    public static EmptyStateFragment newInstance(ListType type) {
        EmptyStateFragment fragment = new EmptyStateFragment(type);
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the type that updateEmptyState reads once the views are created.
     */
    public EmptyStateFragment(ListType type) {
        listType = type;
    }

    // Refresh the texts whenever the display option changes
    private BroadcastReceiver displayOptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateEmptyState();
        }
    };
}
