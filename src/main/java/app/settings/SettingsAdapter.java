/*
 * Binds the settings list kept in SettingsRepository into rows, where each entry is either a
 * String section header or a SettingsItem. Item rows are shaped by option kind: a night-mode
 * switch, a volume slider wired to the active RadioPlayer, a reload row disabled during its
 * cooldown, and a highlighted premium row for non-premium users. The constructor registers three
 * local broadcast receivers that trigger rebinds, and on app resume a repository rebuild as well.
 * Every holder created here is tracked, so releaseReceivers can unregister the adapter's receivers
 * and the holders' receivers together when the owner drops the list.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends ResumeAwareAdapter {

    private final SelectionListener clickListener;
    /**
     * The three receiver fields keep the exact instances registered in the constructor so
     * releaseReceivers can unregister them.
     */
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver resumeReceiver;
    private BroadcastReceiver stylesReceiver;
    /**
     * Holds each holder created by onCreateViewHolder, each with its own registered receiver; the
     * shown code only adds to it.
     */
    private final ArrayList<SettingsViewHolder> holders = new ArrayList<>();

    public SettingsAdapter(SelectionListener clickListener) {
        this.clickListener = clickListener;

        // "canReload" comes from SettingsRepository when the reload cooldown ends, so the rebind
        // re-enables the RELOAD_XML row.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SettingsAdapter.this.notifyDataSetChanged();
            }
        }, new IntentFilter("canReload"));

        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(resumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The repository is rebuilt first because its contents depend on premium state,
                // battery optimisation and notification permission; notifying before the rebuild
                // would bind the old list.
                SettingsRepository.getInstance().buildItems();
                SettingsAdapter.this.notifyDataSetChanged();
            }
        }, new IntentFilter("resume-app"));

        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(stylesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A style change rebinds so the typefaces set in bindItem follow the new settings.
                SettingsAdapter.this.notifyDataSetChanged();
            }
        }, new IntentFilter(Shared.kUpdateStyles));
    }

    /**
     * Called by SettingsFragment when the list's view goes, for this adapter and its holders; the
     * next view gets a new adapter.
     */
    public void releaseReceivers() {
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(resumeReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(stylesReceiver);
        // Each holder registered its own styles receiver in its constructor.
        for (SettingsViewHolder holder : holders) {
            LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(holder.stylesReceiver);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        this.bindItem((SettingsViewHolder) viewHolder, position, payloads);
    }

    public void bindItem(SettingsViewHolder holder, int position, List payloads) {
        // The position indexes straight into the repository, so getItemCount and getItem must read
        // the same list.
        Object listItem = SettingsRepository.getInstance().getItem(position);
        // Exact class match: SettingsItem entries take this branch, and anything else is treated
        // as a header and cast to String.
        if (listItem.getClass() == SettingsItem.class) {
            SettingsItem item = (SettingsItem)listItem;
            // The holder's bindItem resets visibility first and the lines below override parts of
            // it, so the order matters; for example, it shows the toggle and the next check hides
            // it again for every option but NIGHT_MODE.
            holder.bindItem(item);
            holder.titleText.setText(item.getTitle());
            if (item.getSubtitle() == null) {
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
            if (item.option == SettingsItem.SettingsOption.NIGHT_MODE) {
                holder.toggle.setVisibility(View.VISIBLE);
            } else {
                holder.toggle.setVisibility(View.GONE);
            }

            // Restore the switch state without acting on the change
            holder.actOnChecks = false;
            // setChecked calls the holder's change listener at once; with actOnChecks false that
            // listener does nothing, so binding never changes the theme or shows a premium prompt.
            holder.toggle.setChecked(AppSettings.isNightTheme());
            // Switched back on so real taps on the switch are handled.
            holder.actOnChecks = true;

            holder.card.setVisibility(View.VISIBLE);
            holder.card.setCardBackgroundColor(item.getColor());
            holder.icon.setImageDrawable(Shared.currentContext.getDrawable(item.getIconRes()));

            if (item.option == SettingsItem.SettingsOption.INITIAL_STATION) {
                int startOptionValue = Shared.preferences().getInt(Shared.preferencesInitialRadioType, RadioStartAdapter.StartOption.NONE.getValue());
                RadioStartAdapter.StartOption.fromValue(startOptionValue);
                holder.subtitleText.setText(item.getSubtitle());
            } else {
                holder.subtitleText.setText(item.getSubtitle());
            }

            // Disabled while the repository's cooldown from scheduleReload runs; the "canReload"
            // broadcast rebinds this row once the flag is true again.
            if (item.option == SettingsItem.SettingsOption.RELOAD_XML && SettingsRepository.getInstance().canReload == false) {
                holder.rootView.setEnabled(false);
                holder.titleText.setTextColor(Shared.currentActivity.getResources().getColor(R.color.colorDisabledNight));
            } else {
                // The other branch re-enables and recolours because a recycled holder may have
                // been disabled for the reload row earlier.
                holder.rootView.setEnabled(true);
                if (AppSettings.isNightTheme()) {
                    holder.titleText.setTextColor(Color.WHITE);
                } else {
                    holder.titleText.setTextColor(Shared.currentContext.getResources().getColor(R.color.colorBox24));
                }
            }

            if (item.option == SettingsItem.SettingsOption.PREMIUM_VERSION) {
                // Non-premium users get the primary typeface and notice colours on this row;
                // premium users see it like any other row.
                if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
                    holder.titleText.setTypeface(AppSettings.getInstance().getPrimaryTypeface());
                    if (AppSettings.isNightTheme()) {
                        holder.titleText.setTextColor(Shared.currentContext.getResources().getColor(R.color.colorNoticeTitle));
                    } else {
                        holder.titleText.setTextColor(Shared.currentContext.getResources().getColor(R.color.colorNoticeTitleNight));
                    }
                    holder.subtitleText.setTypeface(AppSettings.getInstance().getPrimaryTypeface());
                } else {
                    holder.titleText.setTypeface(AppSettings.getInstance().getTypeface());
                    holder.subtitleText.setTypeface(AppSettings.getInstance().getTypeface());
                }
            } else {
                holder.titleText.setTypeface(AppSettings.getInstance().getTypeface());
                holder.subtitleText.setTypeface(AppSettings.getInstance().getTypeface());
            }

            if (item.option == SettingsItem.SettingsOption.VOLUME) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                // The player's volume is scaled by 100 and truncated, so a volume of 0.35 becomes
                // progress 35.
                holder.volumeSeekBar.setProgress((int)(100 * RadioPlayer.getActiveInstance().audioPlayer.getVolume()));
                // A new listener replaces the previous one on each bind, so a recycled holder does
                // not keep an old handler.
                holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags change the volume; the setProgress call during binding
                        // reports fromUser as false.
                        if (fromUser == true) {
                            // Progress 35 becomes a volume of 0.35f.
                            RadioPlayer.getActiveInstance().audioPlayer.setVolume((float)progress / 100.0f);
                            Intent callingIntent = new Intent();
                            callingIntent.setAction("changedVolume");
                            LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(callingIntent);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                // Non-volume rows restore the item layout that the volume row hides, since holders
                // are reused across row kinds.
                holder.volumeLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.volumeLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            // bindHeader shows the header layout and hides the item layout and toggle itself.
            holder.bindHeader((String)listItem);
        }
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.settings_list_item, parent, false);
        SettingsViewHolder viewHolder = new SettingsViewHolder(itemView, this.clickListener);
        // Recorded so releaseReceivers reaches this holder's receiver later.
        holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Read live from the repository, so a rebuild followed by notifyDataSetChanged changes the
        // number of rows.
        return SettingsRepository.getInstance().count();
    }
}
