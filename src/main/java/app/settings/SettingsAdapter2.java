/*
 * Renders the settings screen as RecyclerView rows from the shared SettingsList. String entries
 * become section headers, and PreferenceItem entries are sent by their value to one binder each.
 * Each binder fills the title, subtitle, switch or tick seek bar from AppSettings. Every switch
 * listener except the night-theme one writes its change only when PurchaseManager reports PREMIUM;
 * otherwise it puts the control back and sends a local kShowPremium broadcast. Switches that other
 * rows depend on (bold text, bad-vision mode, dark-mode sync) call notifyDataSetChanged so the
 * dependent rows read their state again. Receivers registered on attach and by the holders are
 * tracked so that releaseReceivers can unregister them.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preferences.PreferenceItem;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.DisplayOptionManager;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * getItemCount and bindItem both read the SettingsList singleton, so its order and size decide
 * what each position shows.
 */
public class SettingsAdapter2 extends ResumeAwareAdapter {

    /**
     * Handed to every holder built in onCreateViewHolder.
     */
    private final SelectionListener listener;
    /**
     * Replaced on each onAttachedToRecyclerView and unregistered by releaseReceivers.
     */
    private BroadcastReceiver stylesReceiver;
    /**
     * Every holder created since the last releaseReceivers, so that each holder's own
     * stylesReceiver can be unregistered there.
     */
    private final ArrayList<SettingsViewHolder> holders = new ArrayList<>();

    public SettingsAdapter2(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Each view of the fragment sets this adapter again, and releaseReceivers ends what this
     * registers.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Any local broadcast of kUpdateStylesScreen rebinds every row through notifyDataSetChanged().
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(stylesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyDataSetChanged();
            }
        }, new IntentFilter(Shared.kUpdateStylesScreen));
    }

    /**
     * Called by SettingsFragment2 when its view goes, for this adapter and the holders of that view.
     */
    public void releaseReceivers() {
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(stylesReceiver);
        for (SettingsViewHolder holder : holders) {
            LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(holder.stylesReceiver);
        }
        // Clearing drops the holders of the old view; onCreateViewHolder adds the holders of the
        // next view again.
        holders.clear();
    }

    /**
     * Binds position index of SettingsList. The list argument is the payload list passed through
     * onBindViewHolder. For example, on API 30 and up index 0 is the "FUENTE" header and index 1
     * is PreferenceItem(20), which goes to bindRefreshSwitch.
     */
    public void bindItem ( final SettingsViewHolder holder, int index, List list ) {

        Object obj = SettingsList.getInstance().getItem(index);

        // The exact-class test means only PreferenceItem itself takes this branch; every other
        // entry is treated as a header String.
        if (obj.getClass() == PreferenceItem.class) {

            PreferenceItem item = (PreferenceItem) obj;

            // bindRow makes the toggle visible, so the visibility resets below must run after it.
            holder.bindRow(item);

            // A recycled holder keeps the visibilities of the row it showed last, such as a
            // seek-bar row with its title gone. These resets give every binder the same start:
            // title only.
            holder.titleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
            holder.toggle.setVisibility(View.GONE);
            holder.tickLayout.setVisibility(View.GONE);
            // The binders call setChecked before they attach their own listener, so the previous
            // row's listener is cleared here first. Without this, binding could write a recycled
            // row's value into a different setting.
            holder.toggle.setOnCheckedChangeListener(null);


            // A value with no case falls to default and leaves the row as reset above, showing
            // only its title.
            switch(item.value) {
                case 0:
                    bindTextRow(holder, item);
                    break;

                case 8:
                case 21:
                    bindTextOnlyRow(holder, item);
                    break;

                case 1:
                    bindPremiumSwitch(holder, item);
                    break;

                case 2:
                    bindSeekBarRow(holder, item);
                    break;
               case 3:
                    bindHiddenRow(holder, item);
                    break;

                case 4:
                    bindDarkModeSwitch(holder, item);
                    break;

                case 5:
                    bindThemeRow(holder, item);
                    break;
                case 6:
                    bindLightLogosSwitch(holder, item);
                    break;

                case 7:
                    bindDarkLogosSwitch(holder, item);
                    break;

                case 9:
                    bindActiveStationBoldSwitch(holder, item);
                    break;

                case 10:
                    bindPremiumRefreshSwitch(holder, item);
                    break;
                case 11:
                    bindHideAdsWarningSwitch(holder, item);
                    break;
                case 12:
                    bindHideUnstableWarningSwitch(holder, item);
                    break;
                case 13:
                    bindHideTemporaryWarningSwitch(holder, item);
                    break;
                case 14:
                    bindHideVolumeSwitch(holder, item);
                    break;

                case 16:
                    bindHideTimerSwitch(holder, item);
                    break;
                case 17:
                    bindHideChromecastSwitch(holder, item);
                    break;
                case 18:
                    bindHideAdvancedSettingsSwitch(holder, item);
                    break;
                case 19:
                    bindHideAntiCutSwitch(holder, item);
                    break;
                case 20:
                    bindRefreshSwitch(holder, item);
                    break;
                case 22:
                    bindHideRecentsSwitch(holder, item);
                    break;
                case 23:
                    bindHideEqualizerSwitch(holder, item);
                    break;
                case 24:
                    bindInfoRow(holder, item);
                    break;
                default:
                    break;
            }
        } else {
            // Any entry that is not a PreferenceItem must be a String, or this cast throws
            // ClassCastException.
            holder.bindHeader((String) obj);
        }
    }

    /**
     * Row 1: the bold text switch. In bad-vision mode it is forced on and disabled.
     */
    private void bindPremiumSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = true;
        if (AppSettings.getInstance().isBadVisionMode()) {
            holder.toggle.setChecked(true);
        } else {
            holder.toggle.setChecked(AppSettings.getInstance().isBoldText());
        }
        holder.toggle.setEnabled(!AppSettings.getInstance().isBadVisionMode());

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The change is posted to the UI thread. With premium it is saved and every row
                // rebinds, because the switch for value 9 reads isBoldText for its state.
                // Without premium the switch is turned back off and the premium screen is
                // requested.
                Shared.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                            AppSettings.getInstance().setBoldText(isChecked);
                            // The rebind includes this row, which then reads isBoldText again for
                            // its checked state.
                            notifyDataSetChanged();
                        } else {
                            buttonView.setChecked(false);
                            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                        }
                    }
                });
            }
        });
    }

    /**
     * Row 9: shown checked and disabled while bold text or bad-vision mode is on. Otherwise it
     * reflects isBoldCurrentStation.
     */
    private void bindActiveStationBoldSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        // actOnChecks is false only while the stored value is applied, and it is set back to true
        // before the listener is attached.
        holder.actOnChecks = false;
        if (AppSettings.getInstance().isBoldText() || AppSettings.getInstance().isBadVisionMode()) {
            holder.toggle.setChecked(true);
        } else {
            holder.toggle.setChecked(AppSettings.getInstance().isBoldCurrentStation());
        }
        holder.actOnChecks = true;

        // Disabled whenever the checked state is forced, so the user can only change it while both
        // bold text and bad-vision mode are off.
        holder.toggle.setEnabled(!AppSettings.getInstance().isBoldText() && !AppSettings.getInstance().isBadVisionMode());

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setBoldCurrentStation(isChecked);
                } else {
                    // For a non-premium user the switch always ends checked. Turning it off snaps
                    // it back on, and turning it on leaves it on, since setChecked(true) then
                    // changes nothing.
                    buttonView.setChecked(true);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 4: the night theme switch. It has no purchase check and is disabled while isDarkModeSync
     * is true.
     */
    private void bindDarkModeSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The night-theme state is read through a static AppSettings method, not the instance used
        // by the other rows.
        holder.toggle.setChecked(AppSettings.isNightTheme());

        holder.actOnChecks = true;
        // Row 10 writes isDarkModeSync and then rebinds every row, so this enabled state follows
        // it.
        holder.toggle.setEnabled(!AppSettings.getInstance().isDarkModeSync());

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Written straight away, with no purchase check and no rebind of the other rows.
                AppSettings.getInstance().setNightTheme(isChecked);
            }
        });
    }

    /**
     * Row 10, listed only on API 30 and up. The checked state is read from isDarkModeSync, and a
     * change writes setDarkModeSync.
     */
    private void bindPremiumRefreshSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isDarkModeSync());

        holder.actOnChecks = true;
        // Always enabled; no other setting locks this switch.
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setDarkModeSync(isChecked);
                    // A full refresh follows, because the row for value 4 reads isDarkModeSync for
                    // its enabled state.
                    Shared.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // Reverts a non-premium change to unchecked, and the stored sync value stays
                    // as it was.
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 24: the subtitle is the current display option's label.
     */
    private void bindInfoRow(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);
        holder.toggle.setVisibility(View.GONE);

        // Reads the static currentOption at bind time. A later change to it shows only after this
        // row is bound again, for example by notifyDataSetChanged.
        holder.subtitleText.setText(DisplayOptionManager.currentOption.getLabel());

        // The toggle is gone here. Every switch binder calls setEnabled itself, so a holder reused
        // for a switch row is enabled or disabled again there.
        holder.toggle.setEnabled(false);
    }

    /**
     * Shows the title alone. The row still takes its place in the list; only the subtitle and
     * toggle are gone.
     */
    private void bindHiddenRow(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.GONE);
    }

    private void bindThemeRow(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);

        // item.getValue must be a String here, or the cast throws ClassCastException.
        holder.subtitleText.setText((String) item.getValue());

        holder.toggle.setVisibility(View.GONE);
    }

    /**
     * Gives the same result as bindThemeRow and bindTextOnlyRow: a title with a String subtitle
     * taken from item.getValue and no toggle.
     */
    private void bindTextRow(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);

        holder.subtitleText.setText((String) item.getValue());

        holder.toggle.setVisibility(View.GONE);

    }

    private void bindTextOnlyRow(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);
        holder.toggle.setVisibility(View.GONE);

        holder.subtitleText.setText((String) item.getValue());


    }

    private void bindSeekBarRow(final SettingsViewHolder holder, PreferenceItem item) {
        holder.titleText.setVisibility(View.GONE);
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.GONE);

        holder.tickLayout.setVisibility(View.VISIBLE);

        // The item value for this row must be a Float for this cast to succeed.
        holder.tickSeekBar.setProgress((Float)item.getValue());
        // The bar is locked in bad-vision mode, matching the bold text switch.
        holder.tickSeekBar.setEnabled(!AppSettings.getInstance().isBadVisionMode());

        holder.tickSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking ( SeekParams seekParams ) {
                // Every step is saved immediately, but only for premium users. Others can move the
                // bar freely until onStopTrackingTouch runs.
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setTextSize(seekParams.progress);
                }
            }

            // Nothing is needed at touch start, because the premium check runs on each step and
            // again on release.
            @Override
            public void onStartTrackingTouch ( TickSeekBar seekBar ) {

            }

            @Override
            public void onStopTrackingTouch ( TickSeekBar seekBar ) {
                // For non-premium users, onStopTrackingTouch snaps the bar back to the base text size, skipping
                // setProgress when it is already there, and then requests the premium screen.
                if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {

                    if (holder.tickSeekBar.getProgress() != AppSettings.getInstance().getBaseTextSize()) {
                        holder.tickSeekBar.setProgress(AppSettings.getInstance().getBaseTextSize());
                    }
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 11: uses isHideWarningAds/setHideWarningAds. A non-premium change is reverted to unchecked.
     */
    private void bindHideAdsWarningSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isHideWarningAds());

        holder.actOnChecks = true;
        // Always enabled; no other setting locks this switch.
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideWarningAds(isChecked);
                } else {
                    // Non-premium taps never write the setting, so the next rebind shows the
                    // stored AppSettings value again.
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 6: uses isShowLogosLight/setShowLogosLight and shows a fixed subtitle. A non-premium change is reverted to
     * checked.
     */
    private void bindLightLogosSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);
        holder.toggle.setVisibility(View.VISIBLE);

        // A fixed Spanish subtitle, the same one row 7 shows.
        holder.subtitleText.setText("No afecta a vista de cuadrícula");

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isShowLogosLight());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setShowLogosLight(isChecked);
                } else {
                    // For a non-premium user the switch always ends checked. on→off snaps back to
                    // on, and off→on stays on, since setChecked(true) then changes nothing.
                    buttonView.setChecked(true);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 7: uses isShowLogosDark/setShowLogosDark with the same fixed subtitle. A non-premium change is reverted
     * to checked.
     */
    private void bindDarkLogosSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.VISIBLE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.subtitleText.setText("No afecta a vista de cuadrícula");

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isShowLogosDark());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setShowLogosDark(isChecked);
                } else {
                    // Same revert as row 6: whatever a non-premium user taps, this switch ends
                    // checked and nothing is saved.
                    buttonView.setChecked(true);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }





    /**
     * Row 22: uses isHideLastFrequents/setHideLastFrequents.
     */
    private void bindHideRecentsSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isHideLastFrequents());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideLastFrequents(isChecked);
                } else {
                    // The stored value is written only in the premium branch. A non-premium user's
                    // tap changes what the switch shows, not AppSettings.
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 23: uses isHideEqualizer/setHideEqualizer.
     */
    private void bindHideEqualizerSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // Like the other plain switches, the checked state is read fresh from AppSettings on each
        // bind.
        holder.toggle.setChecked(AppSettings.getInstance().isHideEqualizer());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideEqualizer(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 16: uses isHideTimer/setHideTimer.
     */
    private void bindHideTimerSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The stored hide-timer flag decides the checked state shown after each bind.
        holder.toggle.setChecked(AppSettings.getInstance().isHideTimer());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideTimer(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 14: uses isHideVolume/setHideVolume.
     */
    private void bindHideVolumeSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The checked state comes from AppSettings on every bind, so a rebind undoes any reverted
        // tap that was not saved.
        holder.toggle.setChecked(AppSettings.getInstance().isHideVolume());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideVolume(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 17: uses isHideChromecast/setHideChromecast.
     */
    private void bindHideChromecastSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // Read on each bind, like the other hide switches.
        holder.toggle.setChecked(AppSettings.getInstance().isHideChromecast());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideChromecast(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 18: uses isHideAdvancedSettings/setHideAdvancedSettings.
     */
    private void bindHideAdvancedSettingsSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The checked state mirrors isHideAdvancedSettings at bind time.
        holder.toggle.setChecked(AppSettings.getInstance().isHideAdvancedSettings());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideAdvancedSettings(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 19: uses isHideAnticut/setHideAnticut.
     */
    private void bindHideAntiCutSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The checked state mirrors isHideAnticut at bind time.
        holder.toggle.setChecked(AppSettings.getInstance().isHideAnticut());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideAnticut(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 12: uses isHideWarningProblem/setHideWarningProblem.
     */
    private void bindHideUnstableWarningSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The checked state mirrors isHideWarningProblem at bind time.
        holder.toggle.setChecked(AppSettings.getInstance().isHideWarningProblem());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideWarningProblem(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 13: uses isHideWarningTemp/setHideWarningTemp.
     */
    private void bindHideTemporaryWarningSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        // The checked state mirrors isHideWarningTemp at bind time.
        holder.toggle.setChecked(AppSettings.getInstance().isHideWarningTemp());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                    AppSettings.getInstance().setHideWarningTemp(isChecked);
                } else {
                    buttonView.setChecked(false);
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
            }
        });
    }

    /**
     * Row 20: the bad-vision mode switch. After a premium change every row rebinds, since rows 1, 2 and 9
     * read isBadVisionMode for their checked or enabled state.
     */
    private void bindRefreshSwitch(SettingsViewHolder holder, PreferenceItem item) {

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.VISIBLE);

        holder.actOnChecks = false;
        holder.toggle.setChecked(AppSettings.getInstance().isBadVisionMode());

        holder.actOnChecks = true;
        holder.toggle.setEnabled(true);

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                // Posted to the UI thread because notifyDataSetChanged follows, and that rebinds
                // rows 1, 2 and 9 with the new mode.
                Shared.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM) {
                            AppSettings.getInstance().setBadVisionMode(isChecked);
                            notifyDataSetChanged();
                        } else {
                            // Reverts to unchecked, so a non-premium user cannot turn bad-vision
                            // mode on from here.
                            buttonView.setChecked(false);
                            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                        }
                    }
                });


            }
        });
    }

    /**
     * Every bind, with or without payloads, goes through bindItem.
     */
    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder holder , int position , List payloads ) {
        bindItem((SettingsViewHolder) holder, position, payloads);
    }

    @Override
    public SettingsViewHolder onCreateViewHolder ( ViewGroup parent , int viewType ) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_row, parent, false);
        SettingsViewHolder holder = new SettingsViewHolder(view, listener);
        // Tracked so that releaseReceivers can unregister this holder's receiver when the view
        // goes.
        holders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        // For example, 22 rows on API 30 and up, or 21 below, where row 10 is not listed.
        return SettingsList.getInstance().getCount();
    }

    /**
     * Shares its simple name with app.settings.SettingsViewHolder, which it extends. In this file
     * the name means this inner class, and as a non-static class each holder refers to its
     * adapter.
     */
    public class SettingsViewHolder extends app.settings.SettingsViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * The item given to the last bindRow call.
         */
        private PreferenceItem preferenceItem;

        public SettingsViewHolder ( View v , SelectionListener listener ) {
            super(v, listener);
        }

        /**
         * Switches the holder from header layout to item layout and shows the toggle. bindItem
         * then hides the toggle again unless a switch binder shows it.
         */
        public void bindRow(PreferenceItem item) {
            header = false;
            preferenceItem = item;

            headerLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);

            toggle.setVisibility(View.VISIBLE);

            // Every value, listed or not, ends with no background on the root view.
            switch (preferenceItem.value) {
                case 1:
                case 4:
                case 6:
                case 7:
                case 2:
                case 9:
                case 10:
                case 20:
                    rootView.setBackground(null);
                    break;

                default:
                    rootView.setBackground(null);
            }
        }
    }
}
