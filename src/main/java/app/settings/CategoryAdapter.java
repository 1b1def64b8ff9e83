/*
 * Shows a list of ThemeOption entries as rows, each with a name and a check icon, and reports taps
 * through a SelectionListener. The caller supplies the list, and rows read it by position on each
 * bind. A row's icon shows only when that option's value equals AppSettings' current dark-theme
 * value. Row text takes the app typeface and text size at bind time, so a rebind is what refreshes
 * the check mark and the font. Taps pass from the holder to the listener with the adapter
 * position.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.preferences.ThemeOption;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists ThemeOption entries and marks the one whose value equals the current dark theme.
 * Typeface and text size are read from AppSettings on every bind.
 */
public class CategoryAdapter extends ResumeAwareAdapter {
    private final SelectionListener itemListener;
    /**
     * Holds ThemeOption items. It is the same list object the caller passed in, so the caller's
     * edits appear after a notify.
     */
    private ArrayList categories;

    public CategoryAdapter(SelectionListener itemListener, ArrayList categories) {
        this.categories = categories;
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((CategoryViewHolder) holder, position, payloads);
    }

    public void bindItem(CategoryViewHolder holder, int position, List payloads) {
        ThemeOption categoryOption = (ThemeOption) categories.get(position);
        holder.nameText.setText(categoryOption.getThemeName());
        // Compares the numeric value, not the object, so a separately built ThemeOption with the
        // same value still counts as selected.
        if(categoryOption.value == AppSettings.getInstance().getDarkTheme().value)
            holder.selectedIcon.setVisibility(View.VISIBLE);
        else
            holder.selectedIcon.setVisibility(View.GONE);
        holder.nameText.setTypeface(AppSettings.getInstance().getTypeface());
        holder.nameText.setTextSize(AppSettings.getInstance().getCurrentTextSize());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType
    ) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);

        return new CategoryViewHolder(itemView, itemListener);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public ImageView selectedIcon;
        private WeakReference listenerRef;

        public CategoryViewHolder(final View itemView, SelectionListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.category_name);
            selectedIcon = itemView.findViewById(R.id.category_selected_icon);

            // The holder keeps the listener weakly, but the adapter's final itemListener field
            // keeps it reachable for as long as the adapter is.
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
            // Hidden by default; bindItem sets the real visibility for each position.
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
