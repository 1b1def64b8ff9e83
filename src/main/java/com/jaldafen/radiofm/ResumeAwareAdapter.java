package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ResumeAwareAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public void onTitleChanged(String title){

    }

    public ResumeAwareAdapter(){
        if(Shared.currentContext != null) {
            LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (AppSettings.getInstance().isFlagQ()) {
                                notifyDataSetChanged();
                            }

                            Log.d("ADAPTER", "RESUME-APP");
                        }
                    },
                    new IntentFilter("resume-app")
            );
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }
}
