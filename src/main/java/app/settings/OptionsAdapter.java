/*
 * Lists sort choices in a RecyclerView and marks the one currently saved in AppSettings with a
 * check icon. OptionsFragment supplies the list and the mode through setMode, and each bind reads
 * that mode to choose both the name form and which saved sort order to compare against. Taps go
 * from OptionViewHolder to a weakly held SelectionListener, which receives the tapped row's
 * adapter position.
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

import app.preferences.PreferenceItem;
import app.preferences.SortOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends ResumeAwareAdapter {

    /**
     * Raw list whose elements bindItem casts to SortOption; the caller's list is stored by
     * reference, so getItemCount follows that list's current size.
     */
    private ArrayList options;
    private final SelectionListener listener;

    /**
     * Null until setMode is called; bindItem dereferences it on every bind.
     */
    private PreferenceItem currentMode;

    public OptionsAdapter(SelectionListener listener, ArrayList options) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // The cast holds because onCreateViewHolder only ever creates OptionViewHolder.
        this.bindItem((OptionViewHolder) viewHolder, position, payloads);
    }

    /**
     * setMode must run before the first bind because currentMode is read here. Mode value 21 picks
     * the alternate name form. Value 8 compares against the station sort order, and any other value
     * against the favourites sort order.
     */
    public void bindItem(OptionViewHolder holder, int position, List payloads) {
        SortOption option = (SortOption) options.get(position);
        holder.label.setText(option.getSortName(currentMode.value == 21));

        SortOption currentOption;
        if (currentMode.value == 8) {
            currentOption = AppSettings.getInstance().getStationSortOrder();
        } else {
            currentOption = AppSettings.getInstance().getFavoritesSortOrder();
        }

        // Rows match by value alone; for example, if the saved order has value 1, only the row
        // built from SortOption(1) shows the icon, and every other row hides it so a recycled row
        // never keeps an old check.
        if (option.value == currentOption.value) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // Font and size are reapplied on each bind so rows follow the current AppSettings style.
        holder.label.setTypeface(AppSettings.getInstance().getTypeface());
        holder.label.setTextSize(AppSettings.getInstance().getCurrentTextSize());
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(R.layout.options_list_item, parent, false);
        OptionViewHolder viewHolder = new OptionViewHolder(itemView, this.listener);
        return viewHolder;
    }

    public void setMode(PreferenceItem item) {
        this.currentMode = item;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView label;
        public ImageView checkIcon;

        /**
         * Held weakly so the row does not keep the listener reachable.
         */
        private WeakReference<SelectionListener> listenerRef;

        public OptionViewHolder(View itemView, SelectionListener listener) {
            super(itemView);

            this.label = itemView.findViewById(R.id.mLabel);
            this.checkIcon = itemView.findViewById(R.id.mCheck);
            this.listenerRef = new WeakReference<>(listener);
            this.itemView.setOnClickListener(this);
            // Starts hidden; bindItem decides per row whether it shows.
            this.checkIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index in the adapter, which the listener
            // uses to index the options list.
            listenerRef.get().onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
