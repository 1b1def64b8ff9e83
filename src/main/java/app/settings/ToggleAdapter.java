/*
 * Shows a two-row on/off list for the active player's show-ID3 flag. The row count and labels are
 * fixed. On each bind, the tick goes on whichever row matches
 * RadioPlayer.getActiveInstance().isShowId3Enabled(). A tap hands the row index to the
 * SelectionListener given at construction, and this adapter changes no state itself.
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
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToggleAdapter extends ResumeAwareAdapter {

    /**
     * Shared by every holder this adapter creates. Each holder keeps only a weak reference, so
     * this field is what keeps the listener alive.
     */
    private final SelectionListener listener;

    public ToggleAdapter(SelectionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindToggleItem((ToggleViewHolder) holder, position, payloads);
    }

    public void bindToggleItem (ToggleViewHolder holder, int position, List payloads) {
        // Style is applied on every bind, so recycled rows follow the current app text settings.
        holder.text.setTypeface(AppSettings.getInstance().getTypeface());
        holder.text.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        // Row 0 is the enabled label and row 1 the disabled one. Any other position would get the
        // disabled label.
        holder.text.setText((position == 0) ? "Activada" : "Desactivada");
        // Exactly one row is ticked. If the flag is true, row 0 shows the icon and row 1 hides it;
        // if it is false, the reverse.
        if ((position == 0 && RadioPlayer.getActiveInstance().isShowId3Enabled()) || (position == 1 && !RadioPlayer.getActiveInstance().isShowId3Enabled())) {
            holder.icon.setVisibility(View.VISIBLE);
        } else holder.icon.setVisibility(View.GONE);
    }

    @Override
    public ToggleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.item_language, parent, false);
        return new ToggleViewHolder(item, listener);
    }

    @Override
    public int getItemCount() {
        // Fixed at two, matching the two labels and the check above.
        return 2;
    }

    public class ToggleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private WeakReference<SelectionListener> listenerRef;
        public TextView text;
        public ImageView icon;

        public ToggleViewHolder(View itemView, SelectionListener listener) {
            super(itemView);

            text = itemView.findViewById(R.id.item_language_text);
            icon = itemView.findViewById(R.id.item_language_icon2);
            listenerRef = new WeakReference<>(listener);

            this.itemView.setOnClickListener(this);

            // Starts hidden until bindToggleItem sets the icon for the row.
            icon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Sends the adapter position, which the owning fragment treats as 0 for on and 1 for
            // off.
            listenerRef.get().onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

    }

}
