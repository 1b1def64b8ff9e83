/*
 * Holds the title, badge and remove-action views of one list row and reports taps to a
 * SelectionListener as the holder's adapter position. The row and its remove icon share the same
 * onClick, so a tap on either reports the same selection.
 */
package com.jaldafen.radiofm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView titleView;
    public ImageView badgeView;
    public ImageView actionView;
    /**
     * Held weakly so that the holder does not keep the listener alive.
     */
    private WeakReference<SelectionListener> listenerWeak;

    public StationViewHolder(View v, SelectionListener listener) {
        super(v);

        titleView = (TextView) v.findViewById(R.id.primary_text);
        badgeView = (ImageView) v.findViewById(R.id.icon_view);
        actionView = (ImageView) v.findViewById(R.id.remove_action);
        actionView.setOnClickListener(this);
        actionView.setImageResource(R.drawable.ic_close_white_24px);

        listenerWeak = new WeakReference<SelectionListener>(listener);
        v.setOnClickListener(this);
        badgeView.setVisibility(View.GONE);

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }


    @Override
    public void onClick(View v) {
        int pos = getAdapterPosition();
        // getAdapterPosition is negative when the holder has no current position, such as during
        // removal, and such taps are ignored.
        if (pos >= 0) {
            listenerWeak.get().onSelected(pos);
        }
    }



}
