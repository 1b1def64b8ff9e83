/*
 * Backs a three-row list of favorite views (frequent, favorites, last) and marks the row whose
 * category matches the one saved in shared preferences as the initial favorites screen. Each row's
 * position indexes the fixed modes list. A tap passes that position to the SelectionListener,
 * which the holder keeps only through a weak reference.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends ResumeAwareAdapter
{
    private final SelectionListener listener;

    private RadioManager.RadioCategory selectedMode;
    /**
     * Checked at bind time; the owning fragment may switch it off, after which no row shows the
     * icon.
     */
    public boolean highlightEnabled = true;
    /**
     * Fixed row order: position 0 is FAVORITE_FREQUENT, 1 is FAVORITE, 2 is FAVORITE_LAST;
     * getItemCount and getMode both read this list.
     */
    private ArrayList<RadioManager.RadioCategory> modes = new ArrayList<RadioManager.RadioCategory>()
    {{
        add(RadioManager.RadioCategory.FAVORITE_FREQUENT);
        add(RadioManager.RadioCategory.FAVORITE);
        add(RadioManager.RadioCategory.FAVORITE_LAST);
    }};

    public FavoritesAdapter(SelectionListener listener) {

        this.listener = listener;

        // Field initializers run before this body, so highlightEnabled is still true here and the
        // saved category, defaulting to FAVORITE's code, is always loaded.
        if(highlightEnabled)
            this.selectedMode = RadioManager.RadioCategory.fromCode(Shared.preferences().getInt(Shared.preferencesFavoritesInitialScreen, RadioManager.RadioCategory.FAVORITE.getCode()));
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item, parent, false);

        return new FavoriteViewHolder(v, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // bindViewHolder does not use payloads and rebinds the whole row each time.
        bindViewHolder(((FavoriteViewHolder)holder), position, payloads);
    }

    public RadioManager.RadioCategory getMode(int index)
    {
        return this.modes.get(index);
    }

    public void bindViewHolder(FavoriteViewHolder holder, int position, List payloads)
    {
        final RadioManager.RadioCategory mode = this.getMode(position);

        // Typeface and text size are read on every bind, so a rebind picks up changed app
        // settings.
        holder.nameView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.nameView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        holder.nameView.setText(mode.getTitle());

        // Modes are compared by code; when highlightEnabled is false, selectedMode is not
        // consulted at all.
        if(highlightEnabled && mode.getCode() == this.selectedMode.getCode())
        {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.modes.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public TextView nameView;
        public ImageView iconView;
        /**
         * Held weakly so the holder does not keep the listener alive; get() returns null once it
         * has been collected.
         */
        private WeakReference listenerRef;

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * Reports getAdapterPosition(), which the listener uses as the row index into modes.
         */
        @Override
        public void onClick(View v) {
            ((SelectionListener)this.listenerRef.get()).onSelected(this.getAdapterPosition());
        }

        public FavoriteViewHolder(View view, SelectionListener listener) {

            super(view);
            this.nameView = view.findViewById(R.id.simple_item_name);
            this.iconView = view.findViewById(R.id.simple_item_icon);
            this.listenerRef = new WeakReference(listener);
            itemView.setOnClickListener(this);
            // The icon starts hidden; bindViewHolder shows it only on the selected row.
            this.iconView.setVisibility(View.GONE);
        }
    }
}
