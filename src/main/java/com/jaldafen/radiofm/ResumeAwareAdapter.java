/*
 * Base adapter that redraws all rows when a local resume-app broadcast arrives while the
 * hide-volume setting is on. The receiver is registered while the list is on screen, and
 * subclasses bind through the payload overload because the two-argument bind here does nothing.
 */
package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ResumeAwareAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Empty hook for subclasses that filter by a search query.
     */
    public void onQueryChanged(String query){

    }

    /**
     * One receiver per adapter, created with it and reused for each registration.
     */
    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws only when the hide-volume setting is on; otherwise the broadcast is just
            // logged.
            if (AppSettings.getInstance().isHideVolume()) {
                notifyDataSetChanged();
            }

            Log.d("ADAPTER", "RESUME-APP");
        }
    };

    /**
     * The receiver listens while a list that shows this adapter is on screen, so an adapter whose
     * list is gone is not kept by the broadcast bus.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Shared.listenWhileShown(recyclerView, resumeReceiver, new IntentFilter("resume-app"));
    }

    /**
     * Left empty; the base payload overload forwards to this method, so a subclass that overrides
     * neither binds nothing.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {

    }
}
