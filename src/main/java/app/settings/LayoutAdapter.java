/*
 * Lists DisplayOption entries as rows that reuse the category row layout. It checks the row whose
 * option is DisplayOptionManager's current one and passes taps to a SelectionListener with the
 * adapter position. The list comes from the caller and is read by position. Text style comes from
 * AppSettings on every bind, so a rebind refreshes both the check mark and the font.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.DisplayOptionManager;
import com.jaldafen.radiofm.DisplayOptionManager.DisplayOption;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends ResumeAwareAdapter {
    private final SelectionListener itemListener;
    private ArrayList modes;

    public LayoutAdapter(SelectionListener listener, ArrayList modes) {
        this.itemListener = listener;
        this.modes = modes;
        // No RecyclerView is attached yet, so this notify reaches no observer; the first bind
        // happens once setupRecycler sets the adapter.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((LayoutViewHolder) holder, position, payloads);
    }

    public void bindItem(LayoutViewHolder holder, int position, List payloads) {
        DisplayOption mode = (DisplayOption) modes.get(position);
        holder.nameText.setText(mode.getLabel());
        // Identity comparison, so only the exact object held in DisplayOptionManager.currentOption
        // is marked.
        if(mode == DisplayOptionManager.currentOption)
            holder.selectedIcon.setVisibility(View.VISIBLE);
        else
            holder.selectedIcon.setVisibility(View.GONE);
        holder.nameText.setTypeface(AppSettings.getInstance().getTypeface());
        holder.nameText.setTextSize(AppSettings.getInstance().getCurrentTextSize());
    }

    @Override
    public LayoutViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType
    ) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);

        return new LayoutViewHolder(itemView, itemListener);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    public class LayoutViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public ImageView selectedIcon;
        private WeakReference listenerRef;

        public LayoutViewHolder(final View itemView, SelectionListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.category_name);
            selectedIcon = itemView.findViewById(R.id.category_selected_icon);

            // The adapter's final itemListener field keeps the listener alive while the adapter
            // is, so get() returns it for taps.
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
            selectedIcon.setVisibility(View.GONE);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

        @Override
        public void onClick(final View view) {
            ((SelectionListener)(listenerRef.get())).onSelected(getAdapterPosition());
        }
    }
}
