/*
 * Lists the radio categories a user can pick and marks the saved initial-screen category with a
 * check. The constructor fixes the item list from the favorite flag and the purchase state, and
 * loads the saved choice into selected. onCreateViewHolder wires each row's tap to the
 * SelectionListener, and bindView fills in the title, font and check. A tap reports an adapter
 * position, which callers turn back into a category with getRadio.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends ResumeAwareAdapter {

    private final SelectionListener listener;

    private ArrayList items;

    public RadioManager.RadioCategory selected = null;
    public boolean highlightSelected = true;


    public RadioAdapter(SelectionListener listener, boolean includeFavorite) {
        // Items go in a fixed order: FAVORITE only when includeFavorite is set, then LOCAL and
        // NATIONAL, then INTERNATIONAL for any purchase state other than FREE. For example,
        // includeFavorite false on a FREE install gives LOCAL, NATIONAL, so position 1 maps to
        // NATIONAL.
        items = new ArrayList()
        {
            {
                if(includeFavorite)
                    add(RadioManager.RadioCategory.FAVORITE);
                add(RadioManager.RadioCategory.LOCAL);
                add(RadioManager.RadioCategory.NATIONAL);

                if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.FREE)
                    add(RadioManager.RadioCategory.INTERNATIONAL);
            }
        };

        this.listener = listener;

        // Field initializers have already run, so highlightSelected is still true here. The stored
        // initial-screen code is therefore always read, with NATIONAL's code as the default.
        if(highlightSelected) {
            int category = com.jaldafen.radiofm.Shared.preferences().getInt(com.jaldafen.radiofm.Shared.preferencesInitialScreen, RadioManager.RadioCategory.NATIONAL.getCode());
            selected = RadioManager.RadioCategory.fromCode(category);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindView((RadioViewHolder) holder, position, payloads);
    }

    public void bindView(RadioViewHolder holder, int position, List payloads) {

        RadioManager.RadioCategory radio  = getRadio(position);

        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        holder.titleView.setText(radio.getTitle());

        // A row is checked when the codes match or when it is the same constant. The else branch
        // is needed because recycled holders may still show a check from an earlier row.
        if(highlightSelected && (radio.getCode() == selected.getCode() || selected == radio))
            holder.checkView.setVisibility(View.VISIBLE);
        else
            holder.checkView.setVisibility(View.GONE);
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.content_radios_item, parent, false);

        return new RadioViewHolder(view, listener);
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleView;
        public ImageView checkView;

        /**
         * Held weakly so a row does not keep the listener alive.
         */
        private WeakReference listenerRef;

        public RadioViewHolder(View view, SelectionListener listener) {
            super(view);

            titleView = view.findViewById(R.id.itemTitle);
            checkView = view.findViewById(R.id.checkView);

            listenerRef = new WeakReference<>(listener);
            itemView.setOnClickListener(this);

            checkView.setVisibility(View.GONE);
        }

        /**
         * Reports getAdapterPosition at tap time, so the index matches the current item list.
         */
        @Override
        public void onClick(View v) {
            ((SelectionListener) listenerRef.get()).onSelected(this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    public RadioManager.RadioCategory getRadio(int position) {
        return (RadioManager.RadioCategory) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
