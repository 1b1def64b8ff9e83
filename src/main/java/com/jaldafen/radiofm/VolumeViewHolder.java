/*
 * Drives the volume row of a list. It shows exactly one of three panels, a volume slider, a
 * background-restriction warning or a battery-optimization warning, and keeps the slider in step
 * with the active RadioPlayer's volume. refreshRestrictedWarning chooses the panel: it checks the
 * restriction first, then hands over to refreshBatteryWarning. Volume changes made in the row go
 * to the player and are announced as the local broadcast changedVolume. While shown, the row
 * itself listens for changedVolume, resume-app and show-volume.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class VolumeViewHolder extends RecyclerView.ViewHolder {
    public SeekBar volumeSeekBar;
    public RelativeLayout volumeLayout;
    public RelativeLayout restrictedWarningLayout;
    public RelativeLayout optimizedWarningLayout;
    public ImageButton closeRestrictedButton;
    public ImageButton closeOptimizedButton;
    public ImageView maxVolumeButton;
    /**
     * Boolean preference keys: a stored true for either one skips that warning in
     * refreshRestrictedWarning or refreshBatteryWarning.
     */
    public static String restrictedWarningKey = "hideRestrictedWarning";
    public static String optimizedWarningKey = "hideOptimizedWarning";
    /**
     * Starts true. A user drag sets it false and then broadcasts changedVolume, so the next
     * changedVolume this row receives is taken as that drag's echo and only sets the flag back to
     * true. While the flag is true, a changedVolume from elsewhere makes the bar re-read the
     * player volume.
     */
    private boolean skipVolumeEvent = true;
    public CardView warningCard;
    /**
     * Set only by enableOptimizedWarning, which applies the volume margin at the same time.
     */
    private boolean showOptimizedWarning = false;

    public VolumeViewHolder(View itemView) {
        super(itemView);
        volumeSeekBar = itemView.findViewById(R.id.seekVolume);
        volumeLayout = itemView.findViewById(R.id.volumeLayout);
        restrictedWarningLayout = itemView.findViewById(R.id.layoutRestrictedWarning);
        optimizedWarningLayout = itemView.findViewById(R.id.layoutOptimizedWarning);
        warningCard = itemView.findViewById(R.id.cardWarning);
        closeRestrictedButton = itemView.findViewById(R.id.closeRestrictedButton);
        closeOptimizedButton = itemView.findViewById(R.id.closeOptimizedButton);
        maxVolumeButton = itemView.findViewById(R.id.maxVolumeButton);

        maxVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Full volume is 1.0f. skipVolumeEvent stays true, so this row's own changedVolume
                // receiver re-reads the volume and the bar moves to 100.
                RadioPlayer.getActiveInstance().audioPlayer.setVolume(1.0f);
                notifyVolumeChanged();
            }
        });

        ActivityManager activityManager = (ActivityManager) Shared.currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        // When an ActivityManager is available, the restricted warning has no close button and the
        // card uses the muted_brown color.
        if (activityManager != null) {
            closeRestrictedButton.setVisibility(View.GONE);
            warningCard.setCardBackgroundColor(Shared.currentContext.getColor(R.color.muted_brown));
        }

        // The slider is shown and filled first; refreshRestrictedWarning may then replace it with
        // one of the warning panels.
        showVolumeLayout();
        updateSeekBarProgress();
        refreshRestrictedWarning();

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the player volume. Calls to setProgress from
                // updateSeekBarProgress arrive with fromUser false, so they do not loop back into
                // the player.
                if (fromUser) {
                    skipVolumeEvent = false;
                    // Progress divided by 100 gives the player volume, e.g. 35 becomes 0.35f.
                    RadioPlayer.getActiveInstance().audioPlayer.setVolume((float) progress / 100.0f);
                    notifyVolumeChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        restrictedWarningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.showAlertRestricted();
            }
        });

        optimizedWarningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Shared.showAlertOptimizedBattery(true);
            }
        });

        closeRestrictedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.closeRestrictedWarning();
            }
        });

        closeOptimizedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.closeOptimizedWarning();
            }
        });

        if (showOptimizedWarning) {
            applyVolumeMargin();
        }


        // The three receivers listen while the row is on screen, so a recycled row listens again
        // when it comes back. This one rechecks the warnings on "resume-app", since the
        // restriction or battery setting may have changed while the app was away.
        Shared.listenWhileShown(itemView, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshRestrictedWarning();
            }
        }, new IntentFilter("resume-app"));

        Shared.listenWhileShown(itemView, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showVolumeLayout();
            }
        }, new IntentFilter("show-volume"));

        Shared.listenWhileShown(itemView, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (skipVolumeEvent) {
                    updateSeekBarProgress();
                } else {
                    skipVolumeEvent = true;
                }
            }
        }, new IntentFilter("changedVolume"));
    }

    private void applyVolumeMargin() {
        // The cast needs volumeLayout's parent to be a RelativeLayout, because this is the layout
        // params class that such a parent supplies.
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        int margin = (int) Shared.convertDpToPixel(16);
        params.setMarginEnd(margin);
        // Setting the params again makes the new end margin take effect at the next layout.
        volumeLayout.setLayoutParams(params);
    }

    private void notifyVolumeChanged() {
        Intent intent = new Intent();
        intent.setAction("changedVolume");
        // A local broadcast reaches receivers in this app only, and this row's own changedVolume
        // receiver is among them.
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
    }

    private void showOptimizedLayout() {
        optimizedWarningLayout.setVisibility(View.VISIBLE);
        restrictedWarningLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
    }

    private void showRestrictedLayout() {
        optimizedWarningLayout.setVisibility(View.GONE);
        restrictedWarningLayout.setVisibility(View.VISIBLE);
        volumeLayout.setVisibility(View.GONE);
    }

    private void showVolumeLayout() {
        optimizedWarningLayout.setVisibility(View.GONE);
        restrictedWarningLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A stored true under optimizedWarningKey, or a missing PowerManager, shows the slider.
     * Otherwise the battery warning shows unless the app is already exempt from battery
     * optimizations.
     */
    private void refreshBatteryWarning() {
        PowerManager powerManager = (PowerManager) Shared.currentContext.getSystemService(Context.POWER_SERVICE);
        if (Shared.preferences().getBoolean(optimizedWarningKey, false)) {
            showVolumeLayout();
        } else {
            if (powerManager != null) {
                if (powerManager.isIgnoringBatteryOptimizations(Shared.currentContext.getPackageName())) {
                    showVolumeLayout();
                } else {
                    showOptimizedLayout();
                }
            } else {
                showVolumeLayout();
            }
        }
    }

    /**
     * The restricted panel shows only on Android R or newer, with an ActivityManager present, when
     * the warning was not dismissed and the app is background-restricted. Every other case passes
     * to refreshBatteryWarning.
     */
    private void refreshRestrictedWarning() {
        ActivityManager activityManager = (ActivityManager) Shared.currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Shared.preferences().getBoolean(restrictedWarningKey, false)) {
            refreshBatteryWarning();
        } else {
            if (activityManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                refreshBatteryWarning();
            } else {
                if (activityManager.isBackgroundRestricted()) {
                    showRestrictedLayout();
                } else {
                    refreshBatteryWarning();
                }
            }
        }
    }

    public void enableOptimizedWarning() {
        if (volumeLayout != null) {
            showOptimizedWarning = true;
            applyVolumeMargin();
        }
    }

    public void updateSeekBarProgress(){
        // runOnUiThread lets callers on any thread use this method; on the UI thread the update
        // runs at once.
        Shared.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The player volume is multiplied by 100 and truncated toward zero, so 0.356 gives
                // 35. This is the reverse of the drag mapping.
                volumeSeekBar.setProgress( (int) (RadioPlayer.getActiveInstance().audioPlayer.getVolume() * 100) );
            }
        });
    }
}
