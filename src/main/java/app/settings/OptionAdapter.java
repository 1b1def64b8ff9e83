/*
 * Adapts a fixed array of BufferType values for a RecyclerView: each row shows the option's label
 * and description and an icon. The icon marks the option that matches the cut protection flag in
 * PlaybackBufferSettings. Each view holder forwards row taps, with its adapter position, to the
 * SelectionListener given to the adapter.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.PlaybackBufferSettings;
import com.jaldafen.radiofm.PlaybackBufferSettings.BufferType;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class OptionAdapter extends ResumeAwareAdapter {

    private BufferType[] values;
    private BufferType currentValue = BufferType.DISABLED;
    private final SelectionListener listener;

    /**
     * The array is kept as passed in, so the caller can index the same array with the positions
     * this adapter reports.
     */
    public OptionAdapter(SelectionListener listener, BufferType[] values) {

        this.values = values;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return values.length;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_option, parent, false);
        return new OptionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        // Payloads are passed through, but bindItem does a full bind whatever they contain.
        bindItem((OptionViewHolder) holder, position, payloads);
    }

    public void bindItem(OptionViewHolder holder, int position, List payloads) {

        BufferType value = values[position];

        holder.titleView.setText(value.getLabel());
        holder.subtitleView.setText(value.getDescription());

        // The icon marks the option that matches the current cut protection state
        if(value == BufferType.NEW_ENABLED) {

            boolean isCutProtectionEnabled = PlaybackBufferSettings.getInstance().isCutProtectionEnabled();
            holder.iconView.setVisibility(isCutProtectionEnabled ? View.VISIBLE : View.INVISIBLE);
        }
        else {

            boolean isCutProtectionEnabled = PlaybackBufferSettings.getInstance().isCutProtectionEnabled();
            holder.iconView.setVisibility(isCutProtectionEnabled ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        /**
         * The adapter's final field holds the same listener strongly, so this reference stays set
         * while the adapter lives.
         */
        private WeakReference listenerRef;

        public OptionViewHolder(View view, SelectionListener listener) {

            super(view);

            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            iconView = view.findViewById(R.id.icon);
            listenerRef = new WeakReference(listener);

            // Only taps are registered on the row; the holder is the click handler.
            itemView.setOnClickListener(this);
            // Hidden until bindItem switches it to VISIBLE or INVISIBLE.
            iconView.setVisibility(View.GONE);

            updateTextSizes();
        }

        public void updateTextSizes() {

            // The title uses the current text size and the subtitle the scaled size, both in the
            // app typeface. This runs once per holder at construction, so later changes need
            // another call.
            titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
            titleView.setTypeface(AppSettings.getInstance().getTypeface());

            subtitleView.setTextSize(AppSettings.getInstance().getScaledTextSize());
            subtitleView.setTypeface(AppSettings.getInstance().getTypeface());
        }

        /**
         * Reports the holder's current adapter position to the listener that created it.
         */
        @Override
        public void onClick(View view) {

            ((SelectionListener)listenerRef.get()).onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {

            return false;
        }
    }
}
