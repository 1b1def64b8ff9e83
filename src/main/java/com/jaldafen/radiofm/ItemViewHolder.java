/*
 * Looks up the row's title, subtitle, cover image and two layout views once. The row and those
 * five views then share one click and long-click handler, which forwards the adapter position to a
 * SelectionListener.
 */
package com.jaldafen.radiofm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List row that reports taps to onSelected and long presses to onLongPressed, along with the
 * adapter position.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView titleView;
    public ShapeableImageView coverImage;
    public LinearLayout playLayout;
    public LinearLayout favoriteLayout;
    public TextView subtitleView;
    /**
     * Weakly held, so this holder does not keep the listener alive; get returns null once the
     * listener has been collected.
     */
    private WeakReference listenerRef;

    public ItemViewHolder(View itemView, SelectionListener listener) {

        super(itemView);
        titleView = itemView.findViewById(R.id.listItemTitle);
        coverImage = itemView.findViewById(R.id.listItemCoverImage);
        playLayout = itemView.findViewById(R.id.listItemPlayLayout);
        subtitleView = itemView.findViewById(R.id.listItemSubtitle);
        favoriteLayout = itemView.findViewById(R.id.listItemFavoriteLayout);

        // Every listed view must exist in the row layout, since a null lookup would fail when its
        // listeners are set.
        List<View> targets = Arrays.asList(this.itemView, titleView, coverImage, playLayout, favoriteLayout, subtitleView);

        for (View target: new ArrayList<View>(targets)){
            //Iterate and set listeners
            target.setOnClickListener(this);
            target.setOnLongClickListener(this);
            // Long presses on these views give no haptic feedback.
            target.setHapticFeedbackEnabled(false);
        }

        listenerRef = new WeakReference(listener);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is -1 (NO_POSITION) while an item is being removed or a layout is
        // pending; such taps are dropped.
        int pos = getAdapterPosition();
        if(pos >=0) {
            ((SelectionListener) listenerRef.get()).onSelected(pos);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int pos = getAdapterPosition();
        if(pos >=0) {
            ((SelectionListener) listenerRef.get()).onLongPressed(pos);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
