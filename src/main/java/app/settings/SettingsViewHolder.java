/*
 * Holds the views of one settings row, which shows either a section header or a settings item, and
 * passes taps to a weakly held SelectionListener with the row's adapter position. The night-mode
 * switch listener acts only when actOnChecks is true and the bound item is NIGHT_MODE; a FREE user
 * turning it on gets a premium prompt broadcast and the switch is turned back off. Each holder
 * registers its own styles receiver at construction to reapply fonts and sizes, and
 * SettingsAdapter keeps the holder so it can unregister that receiver.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;
import com.warkiz.tickseekbar.TickSeekBar;

import java.lang.ref.WeakReference;

public class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * True after bindHeader, false after bindItem.
     */
    public boolean header;
    public TextView titleText;
    public TextView subtitleText;
    public View rootView;
    public Switch toggle;
    public TextView headerLabel;

    public LinearLayout headerLayout;
    public LinearLayout itemLayout;

    public TickSeekBar tickSeekBar;
    public LinearLayout tickLayout;

    public TextView firstCaption;
    public TextView secondCaption;
    public CardView card;
    public ImageView icon;

    public LinearLayout volumeLayout;
    public SeekBar volumeSeekBar;

    /**
     * Set by bindItem; bindHeader leaves the previous item in place.
     */
    public SettingsItem item;
    public String headerText;

    /**
     * SettingsAdapter turns this off around its own setChecked call so binding does not toggle the
     * theme.
     */
    public boolean actOnChecks = true;

    /**
     * Held weakly so the row does not keep the listener reachable.
     */
    private WeakReference<SelectionListener> clickListenerRef;

    /**
     * Unregistered by the adapter when its list goes.
     */
    public BroadcastReceiver stylesReceiver;

    public SettingsViewHolder(View itemView, SelectionListener listener) {
        super(itemView);

        this.rootView = itemView;
        this.titleText = itemView.findViewById(R.id.mTitle);
        this.subtitleText = itemView.findViewById(R.id.mSubTitle);
        this.toggle = itemView.findViewById(R.id.mToggle);
        this.headerLabel = itemView.findViewById(R.id.mHeaderTitle);
        this.headerLayout = itemView.findViewById(R.id.mHeader);
        this.itemLayout = itemView.findViewById(R.id.mContent);
        this.tickSeekBar = itemView.findViewById(R.id.mTickSeekbar);
        this.tickLayout = itemView.findViewById(R.id.mTickLayout);
        this.firstCaption = itemView.findViewById(R.id.mFirstCaption);
        this.secondCaption = itemView.findViewById(R.id.mSecondCaption);
        this.card = itemView.findViewById(R.id.mCard);
        this.icon = itemView.findViewById(R.id.mIconView);

        this.volumeLayout = itemView.findViewById(R.id.mVolumeLayout);
        this.volumeSeekBar = itemView.findViewById(R.id.mVolumeSeekBar);

        clickListenerRef = new WeakReference<>(listener);

        this.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ignores changes made while binding and changes on any row other than NIGHT_MODE.
                if (actOnChecks && SettingsViewHolder.this.item.option == SettingsItem.SettingsOption.NIGHT_MODE) {
                    // Only the FREE state blocks turning the switch on; turning it off, or any
                    // other premium state, goes to setNightTheme.
                    if ((PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.FREE) && b == true) {
                        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                        // Reverting calls this listener again with b false, and since actOnChecks
                        // is still true that call runs setNightTheme(false).
                        toggle.setChecked(false);
                    } else {
                        AppSettings.getInstance().setNightTheme(b);
                    }
                }
            }
        });

        this.itemView.setOnClickListener(this);
        // Styles are applied once at creation; the receiver below reapplies them on later style
        // changes.
        this.applyTextStyles();

        // The assignment inside the call keeps the registered instance so SettingsAdapter can
        // unregister it.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(stylesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyTextStyles();
            }
        }, new IntentFilter(Shared.kUpdateStyles));
    }

    public void bindHeader(String text) {
        this.header = true;
        this.headerLayout.setVisibility(View.VISIBLE);
        if (AppSettings.isNightTheme()) {
            // The header background follows the theme: night or day separator colour.
            this.headerLayout.setBackgroundResource(R.color.colorBackgroundSettingsSeparatorNight);
        } else {
            this.headerLayout.setBackgroundResource(R.color.colorBackgroundSettingsSeparator);
        }
        this.headerLabel.setText(text);
        this.itemLayout.setVisibility(View.GONE);
        // Headers hide the toggle; bindItem shows it again.
        this.toggle.setVisibility(View.GONE);
        this.rootView.setBackgroundColor(Shared.colorResourceFromAttr(R.attr.colorBackground));
        this.headerText = text;
    }

    public void bindItem(SettingsItem item) {
        this.header = false;
        this.item = item;
        this.headerLayout.setVisibility(View.GONE);
        this.itemLayout.setVisibility(View.VISIBLE);
        // Shown here; SettingsAdapter then hides it for every option except NIGHT_MODE.
        this.toggle.setVisibility(View.VISIBLE);
        if (this.item.option == SettingsItem.SettingsOption.NIGHT_MODE) {
            this.rootView.setBackground(null);
        } else {
            this.rootView.setBackground(null);
        }
    }

    public void applyTextStyles() {
        this.titleText.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        this.titleText.setTypeface(AppSettings.getInstance().getTypeface());
        // The subtitle takes the scaled size while the title takes the current size, which sets
        // the two apart.
        this.subtitleText.setTextSize(AppSettings.getInstance().getScaledTextSize());
        this.subtitleText.setTypeface(AppSettings.getInstance().getTypeface());
        this.secondCaption.setTypeface(AppSettings.getInstance().getTypeface());
        this.firstCaption.setTypeface(AppSettings.getInstance().getTypeface());
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current index, which the listener uses with
        // SettingsRepository.getItem.
        clickListenerRef.get().onSelected(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
