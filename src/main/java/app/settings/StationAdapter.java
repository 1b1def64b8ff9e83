/*
 * Lists the custom stations held in CustomRadioManager's radios list. It reads that list live for
 * both the count and each bind rather than keeping a copy. Each row shows the station's name, its
 * cover or the default, and a subtitle. A tap anywhere on a row calls two listeners in order:
 * first the caller's itemListener, then an internal one that redraws the whole list, so any change
 * the first makes to the stations appears.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.CustomRadio;
import com.jaldafen.radiofm.CustomRadioManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class StationAdapter extends ResumeAwareAdapter {
    private final SelectionListener itemListener;
    /**
     * Ignores the position and redraws every row.
     */
    private final SelectionListener refreshListener = new SelectionListener() {
        @Override
        public void onSelected(int position) {
            notifyDataSetChanged();
        }

        @Override
        public void onLongPressed(int position) {

        }
    };

    public StationAdapter(SelectionListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((StationViewHolder) holder, position, payloads);
    }

    public void bindItem(StationViewHolder holder, int position, List payloads) {
        CustomRadio station = (CustomRadio) CustomRadioManager.getInstance().radios.get(position);
        holder.nameText.setText(station.stationName);
        holder.logoView.setImageBitmap(station.getCoverOrDefault());
        // Shows the local value when set, otherwise the category title; for example, a station
        // with a null local in category C shows C's title.
        holder.subtitleText.setText(station.local != null ? station.local : station.category.getTitle());
    }

    @Override
    public StationViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType
    ) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_station, parent, false);

        return new StationViewHolder(itemView, itemListener, refreshListener);
    }

    // return the number of the items in the list
    @Override
    public int getItemCount() {
        // Read from the manager on each call, so stations added there appear after a notify
        // without any change to this adapter.
        return CustomRadioManager.getInstance().radios.size();
    }

    public class StationViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public TextView subtitleText;
        public ImageView logoView;
        public CustomRadio station = null;

        private WeakReference firstListenerRef;
        private WeakReference secondListenerRef;

        public StationViewHolder(final View itemView, SelectionListener firstListener, SelectionListener secondListener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.station_name);
            subtitleText = itemView.findViewById(R.id.station_subtitle);
            logoView = itemView.findViewById(R.id.logo_view);
            // The holder keeps weak references, but the adapter's final fields hold both listeners
            // strongly for its whole lifetime.
            firstListenerRef = new WeakReference<>(firstListener);
            secondListenerRef = new WeakReference<>(secondListener);

            // The row and its three child views share one handler, so a tap on the text or the
            // logo counts as a row tap.
            itemView.setOnClickListener(this);
            nameText.setOnClickListener(this);
            subtitleText.setOnClickListener(this);
            logoView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

        @Override
        public void onClick(final View view) {
            // The caller's listener runs first, then the refresh, so the redraw sees whatever the
            // first listener changed.
            int position = getAdapterPosition();
            ((SelectionListener)firstListenerRef.get()).onSelected(position);
            ((SelectionListener)secondListenerRef.get()).onSelected(position);
        }
    }
}
