/*
 * Holds the views of one station row and turns taps into SelectionListener.onSelected calls
 * carrying the row's adapter position. The row, the favorite button, the action area and the play
 * button share one handler, so the listener cannot tell which was tapped. The action area is shown
 * or hidden once, when the holder is built, from the logo settings and the current theme.
 */
package com.jaldafen.radiofm;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class StationViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView titleView;
    public ImageView badgeView;
    public ImageView favoriteButton;
    public RelativeLayout actionLayout;
    public ImageView playButton;
    /**
     * Held weakly so the holder does not keep the selection listener alive.
     */
    private WeakReference listener;

    public StationViewHolder2(View itemView, SelectionListener listener) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.txtName);
        badgeView = (ImageView)itemView.findViewById(R.id.imgFlag);
        favoriteButton = (ImageView)itemView.findViewById(R.id.imgEdit);
        actionLayout = (RelativeLayout)itemView.findViewById(R.id.listenLayout);
        playButton = (ImageView)itemView.findViewById(R.id.imgPlay);

        this.listener = new WeakReference(listener);
        itemView.setOnClickListener(this);
        badgeView.setVisibility(View.GONE);
        favoriteButton.setOnClickListener(this);
        favoriteButton.setImageResource(R.drawable.ic_fav_full);

        actionLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // In the night theme the action area shows only if dark logos are enabled. In the day
        // theme it shows only if light logos are enabled.
        if( AppSettings.getInstance().isShowLogosDark() || !AppSettings.isNightTheme() ) {
            if( AppSettings.getInstance().isShowLogosLight() || AppSettings.isNightTheme() ) {
                actionLayout.setVisibility(View.VISIBLE);
            }
            else {
                actionLayout.setVisibility(View.GONE);
            }
        }
        else {
            // hide buttons
            actionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A position below 0 means the row is no longer bound to the adapter, so the tap is
        // dropped.
        int position = getAdapterPosition();
        if( position >= 0 ) {
            ((SelectionListener)listener.get()).onSelected(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
