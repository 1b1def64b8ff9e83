/*
 * Lists font choices, showing each name in its own typeface and marking with an icon the one whose
 * value matches AppSettings' font choice. A tap passes the adapter position to the
 * SelectionListener, and that position indexes the same fonts list given to the constructor. The
 * mark, weight and size are read only while binding, so a caller must rebind after changing the
 * font or text settings for the list to reflect them.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.preferences.FontOption;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends ResumeAwareAdapter<FontAdapter.FontViewHolder> {

    /**
     * Raw list whose elements bindFont casts to FontOption.
     */
    private ArrayList fonts;
    private final SelectionListener listener;
    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public ImageView selectedIcon;
        /**
         * Held weakly so the holder does not keep the listener alive; onClick expects it to still
         * be reachable.
         */
        private WeakReference<SelectionListener> listenerRef;

        public FontViewHolder(View v, SelectionListener listener) {
            super(v);
            nameView = v.findViewById(R.id.font_preview);
            selectedIcon = v.findViewById(R.id.isSelected);
            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);
            // Hidden at creation; bindFont sets the visibility again on every bind.
            selectedIcon.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View view) {
            // The position indexes the fonts list the adapter was built with.
            listenerRef.get().onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    public FontAdapter(SelectionListener listener, ArrayList fonts){
        // Kept as given; getItemCount reads its size on each call.
        this.fonts = fonts;
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position, @NonNull List payloads) {
        bindFont(holder, position, payloads);
    }

    public void bindFont(FontViewHolder holder, int position, @NonNull List payloads) {
        FontOption obj = (FontOption) fonts.get(position);
        holder.nameView.setText(obj.getFontName());
        // Compares value fields, not object identity, so a fresh FontOption with the same value is
        // still marked.
        if (obj.value == AppSettings.getInstance().getFontChoice().value){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // Bold text or bad vision mode switches every name to its bold typeface.
        if (AppSettings.getInstance().isBoldText() || AppSettings.getInstance().isBadVisionMode()){
            holder.nameView.setTypeface(obj.getBoldTypeface());
        }else{
            holder.nameView.setTypeface(obj.getRegularTypeface());
        }
        // The size follows the current text setting, the same size the favourites titles use.
        holder.nameView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.generic_list_entry, parent, false);
        FontViewHolder holder = new FontViewHolder(row,listener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
