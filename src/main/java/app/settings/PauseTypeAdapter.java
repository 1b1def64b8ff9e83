/*
 * Lists the two pause types as rows and marks the one currently held by PauseSettings. Each bind
 * reads the live setting, so after the choice changes, a rebind moves the mark. The adapter stores
 * one SelectionListener and hands it to every holder it creates. A tap passes the row index to
 * that listener, and the listener maps the index back to a pause type.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PauseTypeAdapter extends ResumeAwareAdapter {

    private final SelectionListener listener;

    /**
     * The row order is the index contract: row 0 is LIVE and row 1 is CONTINUE. PauseTypeFragment
     * maps a selected index back using the same order, so the two must change together.
     */
    private PauseSettings.PauseType[] pauseTypes = new PauseSettings.PauseType[] {PauseSettings.PauseType.LIVE, PauseSettings.PauseType.CONTINUE};

    public PauseTypeAdapter(SelectionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPauseType((PauseTypeViewHolder) holder, position, payloads);
    }

    public void bindPauseType(PauseTypeViewHolder holder, int position, List payloads) {
        // Position must be in 0..length-1, which matches getItemCount().
        PauseSettings.PauseType pauseType = pauseTypes[position];
        String text = pauseType.getLabel();
        holder.text.setText(text);
        // Read from the singleton on every bind instead of being cached, so notifying the adapter
        // is enough to move the mark.
        PauseSettings.PauseType selected = PauseSettings.getInstance().pauseType;
        if (selected == pauseType) {
            // Exactly one row shows the icon, and all other rows hide it. Both branches set
            // visibility because holders are recycled.
            holder.icon.setVisibility(View.VISIBLE);
        } else holder.icon.setVisibility(View.GONE);
    }

    @Override
    public PauseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.item_pause_type, parent, false);
        // Each holder receives the adapter's listener. The adapter's final field keeps it strongly
        // reachable while the adapter exists.
        return new PauseTypeViewHolder(item, listener);
    }

    @Override
    public int getItemCount() {
        return pauseTypes.length;
    }

    public class PauseTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The holder keeps the listener only weakly. The strong reference lives in the adapter's
         * field.
         */
        private WeakReference<SelectionListener> listenerRef;
        public TextView text;
        public ImageView icon;

        public PauseTypeViewHolder(View itemView, SelectionListener listener) {
            super(itemView);
            text = itemView.findViewById(R.id.item_pause_type_text);
            icon = itemView.findViewById(R.id.item_pause_type_icon);
            listenerRef = new WeakReference<>(listener);
            this.itemView.setOnClickListener(this);
            // Hidden until onBindViewHolder decides whether this row is the selected one.
            icon.setVisibility(View.GONE);
            // Text size and typeface are applied only when the holder is created. A change to the
            // app settings reaches only holders created afterwards.
            applyStyle();
        }

        public void applyStyle() {
            text.setTextSize(AppSettings.getInstance().getCurrentTextSize());
            text.setTypeface(AppSettings.getInstance().getTypeface());
        }

        @Override
        public void onClick(View view) {
            // Sends the holder's current adapter position, which the listener uses as an index
            // into the two pause types.
            listenerRef.get().onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

    }

}
