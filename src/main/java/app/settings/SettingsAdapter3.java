/*
 * Shows the AutoSettings list as rows, one per setting, and reports a tapped row's position to a
 * SelectionListener. Each bind reads the setting at that position from the AutoSettings singleton
 * and fills the title, an optional value and an optional switch. The only change stored from here
 * is the switch, which saves through a fresh ShowCoverSetting; taps on other rows are left to the
 * listener. Row text restyles itself when a style update broadcast arrives while the row is
 * attached.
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AutoSettings.AutoSetting;
import app.settings.AutoSettings.ShowCoverSetting;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsAdapter3 extends ResumeAwareAdapter {
    /**
     * Handed to every holder, which keeps it only through a weak reference.
     */
    private final SelectionListener listener;

    public SettingsAdapter3(SelectionListener listener) {

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Store options in bind so that on click it will get the right data
        bindSetting((SettingViewHolder) holder, position, payloads);
    }

    public void bindSetting(SettingViewHolder holder, int position, @NonNull List payloads) {
        // Positions map straight onto the settings list order; payloads are not used.
        AutoSetting setting = (AutoSetting) AutoSettings.getInstance().settings.get(position);
        holder.bind(setting);
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_row, parent, false);
        return new SettingViewHolder(itemView, this.listener);
    }

    @Override
    public int getItemCount() {
        // The count is read from the settings list each time it is asked for.
        return AutoSettings.getInstance().settings.size();
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View root;
        public TextView titleView;
        public TextView valueView;
        public Switch toggle;
        public LinearLayout switchContainer;
        public AutoSetting setting;
        /**
         * A weak reference, so a holder does not keep the listener alive; onClick expects it to
         * still be there.
         */
        private WeakReference listenerRef;
        /**
         * bind sets this false while it sets the switch from preferences, so that programmatic
         * change is not written back.
         */
        public boolean saveSwitchChanges = true;

        public SettingViewHolder(View itemView, SelectionListener listener) {
            super(itemView);
            this.root = itemView;
            this.titleView = itemView.findViewById(R.id.settingTitle);
            this.valueView = itemView.findViewById(R.id.value);
            this.toggle = itemView.findViewById(R.id.toggle);
            this.switchContainer = itemView.findViewById(R.id.switchContainer);
            this.listenerRef = new WeakReference(listener);

            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (saveSwitchChanges) {
                        // Only ShowCoverSetting returns true from hasSwitch, so any toggle change
                        // writes that setting's key.
                        AutoSettings.getInstance().new ShowCoverSetting().setEnabled(isChecked);
                    }
                }
            });

            itemView.setOnClickListener(this);
            applyFonts();

            // Each holder listens for style updates and restyles its own text, while its row is on
            // screen; a row that comes back catches up.
            final BroadcastReceiver stylesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    applyFonts();
                }
            };
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    applyFonts();
                    // Registering on attach and unregistering on detach keeps one receiver per
                    // attached row.
                    LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(stylesReceiver, new IntentFilter(Shared.kUpdateStyles));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(stylesReceiver);
                }
            });
        }

        /**
         * getValue is called once for the visibility check and again for the text, so a value that
         * needs a lookup is looked up twice.
         */
        public void bind(AutoSetting setting) {
            this.setting = setting;
            this.titleView.setText(setting.getTitle());
            if (setting.getValue() == null) {
                this.valueView.setVisibility(View.GONE);
            } else {
                this.valueView.setVisibility(View.VISIBLE);
                this.valueView.setText(setting.getValue());
            }

            if (setting.hasSwitch()) {
                this.toggle.setVisibility(View.VISIBLE);
            } else {
                this.toggle.setVisibility(View.GONE);
            }

            saveSwitchChanges = false;

            // An exact class match, so a subclass of ShowCoverSetting would not have its state
            // shown.
            if (setting.getClass().equals(ShowCoverSetting.class)) {
                this.toggle.setChecked(((ShowCoverSetting)setting).isEnabled());
            }

            // Turned back on so the user's own switch changes after binding are saved.
            saveSwitchChanges = true;

        }

        public void applyFonts() {
            titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
            titleView.setTypeface(AppSettings.getInstance().getTypeface());
            valueView.setTextSize(AppSettings.getInstance().getScaledTextSize());
            valueView.setTypeface(AppSettings.getInstance().getTypeface());
        }

        /**
         * Reports the layout position, which is also the index into AutoSettings.settings.
         */
        @Override
        public void onClick(View v) {
            ((SelectionListener) listenerRef.get()).onSelected(this.getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


}
