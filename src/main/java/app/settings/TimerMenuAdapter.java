/*
 * Lists five sleep timer options in a fixed order, each row showing a label and, when there is
 * one, a summary read from SleepTimer. Two local broadcasts, one for changed timer defaults and
 * one for the hide activity choice, make the adapter rebind every row so summaries stay current.
 * Taps go from the holder to a weakly held SelectionListener with the row position, which
 * getOption turns back into a TimerOption.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.SleepTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerMenuAdapter extends ResumeAwareAdapter {
    private ArrayList options;
    private final SelectionListener listener;

    public TimerMenuAdapter(SelectionListener listener) {
        // Display order differs from code order: RESTORE_DEFAULTS, code 3, is shown last, below
        // HIDE_ACTIVITY with code 4.
        options = new ArrayList() {{
            add(TimerOption.DEFAULT_HOUR);
            add(TimerOption.DEFAULT_COUNTDOWN);
            add(TimerOption.DEFAULT_TIMER);
            add(TimerOption.HIDE_ACTIVITY);
            add(TimerOption.RESTORE_DEFAULTS);
        }};
        // Registered in the constructor through Shared.currentContext, so that context must exist
        // before the adapter is made; each adapter instance adds its own pair of receivers.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                notifyDataSetChanged();
            }
        }, new IntentFilter(Shared.kDefaultsTimerChanged));
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                notifyDataSetChanged();
            }
        }, new IntentFilter(Shared.kTimerHideActivity));

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindOption((TimerOptionHolder) holder, position, payloads);
    }

    public void bindOption(TimerOptionHolder holder, int position, @NonNull List payloads) {
        TimerOption option = getOption(position);
        holder.title.setText(option.getLabel());

        // The summary drives the layout: with text, the title sits at the bottom above a visible
        // subtitle; without, as for RESTORE_DEFAULTS, the title is centered and the subtitle
        // hidden.
        String summary = option.getSummary();

        if (summary != null) {
            holder.title.setGravity(Gravity.BOTTOM);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.subtitle.setVisibility(View.GONE);
        }

        // Set in both branches, so a recycled row never keeps an earlier summary.
        holder.subtitle.setText(summary);
    }

    @NonNull
    @Override
    public TimerOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_row, parent, false);
        return new TimerOptionHolder(itemView, this.listener);
    }

    /**
     * position must be 0..4, or ArrayList.get throws.
     */
    public TimerOption getOption(int position) {
        return (TimerOption) this.options.get(position);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Each option carries an integer code, separate from its position in the list.
     */
    public enum TimerOption {
        DEFAULT_HOUR(0),
        DEFAULT_COUNTDOWN(1),
        DEFAULT_TIMER(2),
        HIDE_ACTIVITY(4),
        RESTORE_DEFAULTS(3);

        private int code;
        /**
         * Declared above the static block, so it is already a HashMap when the loop fills it, e.g.
         * 3 to RESTORE_DEFAULTS. Codes must stay distinct, or a later constant replaces an earlier
         * one in the map.
         */
        private static Map codeMap = new HashMap<>();
        static {
            for (TimerOption option : TimerOption.values()) {
                codeMap.put(option.code, option);
            }
        }
        TimerOption(int code) {
            this.code = code;
        }
        /**
         * Each call asks SleepTimer again, so a rebind shows the current defaults.
         */
        public String getSummary() {
            switch (this) {
                case DEFAULT_HOUR: {
                    return SleepTimer.getInstance().describeDefaultTime();
                }
                case DEFAULT_COUNTDOWN: {
                    return SleepTimer.getInstance().describeDefaultDuration();
                }
                case DEFAULT_TIMER: {
                    return SleepTimer.getInstance().describeDefaultMode();
                }
                case HIDE_ACTIVITY: {
                    return SleepTimer.getInstance().getHideActivityName();
                }
                case RESTORE_DEFAULTS:
                default: {
                    return null;
                }
            }
        }
        /**
         * Labels are string resources resolved through Shared.currentContext at each call, so they
         * follow that context's locale.
         */
        public String getLabel() {
            switch (this) {
                case DEFAULT_HOUR: {
                    return Shared.currentContext.getString(R.string.onDefaultHour);
                }
                case DEFAULT_COUNTDOWN: {
                    return Shared.currentContext.getString(R.string.onDefaultCountdown);
                }
                case DEFAULT_TIMER: {
                    return Shared.currentContext.getString(R.string.onDefaultTimer);
                }
                case RESTORE_DEFAULTS: {
                    return Shared.currentContext.getString(R.string.onRestoreDefaults);

                }
                case HIDE_ACTIVITY: {
                    return Shared.currentContext.getString(R.string.onHideActivity);
                }
                // Every constant has its own case above, so no current constant reaches this
                // branch.
                default: return "";
            }
        }

    }

    public class TimerOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        private WeakReference listenerRef;

        public TimerOptionHolder(View itemView, SelectionListener listener) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.icon = itemView.findViewById(R.id.icon);
            // A weak reference, so the holder does not keep the listener alive; onClick expects it
            // to still be set.
            this.listenerRef = new WeakReference(listener);
            itemView.setOnClickListener(this);
            // Rows in this list never show an icon.
            icon.setVisibility(View.GONE);
            // Fonts are applied once here; bindOption does not apply them again.
            applyFonts();
        }

        public void applyFonts() {
            title.setTextSize(AppSettings.getInstance().getCurrentTextSize());
            title.setTypeface(AppSettings.getInstance().getTypeface());
            subtitle.setTextSize(AppSettings.getInstance().getScaledTextSize());
            subtitle.setTypeface(AppSettings.getInstance().getTypeface());
        }

        /**
         * Reports the layout position, which TimerFragment turns into an option with getOption.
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
