/*
 * Lists the options for what plays at launch and marks the current one, with two modes chosen at
 * construction. In full mode there are three rows, and the mark follows the start option stored in
 * preferences. In radioOnly mode there are two rows, and the mark depends only on whether
 * AutoSettings has an initial station. A tap passes the row index to the stored SelectionListener,
 * and getOption turns that index back into a StartOption for the current mode.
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
import com.jaldafen.radiofm.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioStartAdapter extends ResumeAwareAdapter {

    private final SelectionListener listener;
    /**
     * Fixes both the row list and the marking rule. It is set once in the constructor.
     */
    public boolean radioOnly;
    private ArrayList<StartOption> options;
    /**
     * Loaded only in full mode. In radioOnly mode it stays null, and bindOption never reads it
     * there.
     */
    private StartOption selected;

    public enum StartOption {
        NONE(0),
        LAST(1),
        RADIO(2);

        /**
         * Maps each stored int to its option: 0 gives NONE, 1 gives LAST and 2 gives RADIO.
         */
        private static Map lookup = new HashMap();

        static {
            for (StartOption o : StartOption.values()) {
                lookup.put(o.value, o);
            }
        }

        private int value;

        StartOption(int value) {
            this.value = value;
        }

        public static StartOption fromValue(int value) {
            // Returns null for any int that is not a key, for example 5.
            return (StartOption) lookup.get(value);
        }

        public int getValue() {
            return value;
        }

        /**
         * Labels come from string resources through Shared.currentContext, so that context must be
         * set before any row binds.
         */
        public String getLabel() {
            switch (this) {
                case NONE:
                    return Shared.currentContext.getString(R.string.start_none);
                case LAST:
                    return Shared.currentContext.getString(R.string.start_last_radio);
                case RADIO:
                    return Shared.currentContext.getString(R.string.start_radio);
            }
            return "";
        }

    }

    public RadioStartAdapter(SelectionListener listener, boolean radioOnly) {
        super();
        this.radioOnly = radioOnly;
        if (radioOnly) {
            // In radioOnly mode the rows are NONE and RADIO, so index 1 means RADIO here, but it
            // means LAST in full mode. Callers should map indexes through getOption rather than a
            // fixed table.
            options = new ArrayList<StartOption>() {{
                add(StartOption.NONE);
                add(StartOption.RADIO);
            }};
        } else {
            options = new ArrayList<StartOption>() {{
                add(StartOption.NONE);
                add(StartOption.LAST);
                add(StartOption.RADIO);
            }};
            // Reads the stored start type and falls back to NONE's value 0 when nothing is stored.
            // For example, a stored 1 selects LAST.
            selected = StartOption.fromValue(Shared.preferences().getInt(Shared.preferencesInitialRadioType, StartOption.NONE.getValue()));
        }
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindOption((OptionViewHolder) holder, position, payloads);
    }

    public StartOption getOption(int position) {
        // Throws for an index outside 0 to getItemCount() - 1, as ArrayList.get does.
        return options.get(position);
    }

    public void bindOption(OptionViewHolder holder, int position, List payloads) {
        StartOption option = getOption(position);
        // The typeface and text size are applied on every bind, so holders that are recycled also
        // pick up the current app settings.
        holder.text.setTypeface(AppSettings.getInstance().getTypeface());
        holder.text.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        holder.text.setText(option.getLabel());
        if (!radioOnly) {
            // Compared by stored value. In full mode exactly the row whose value matches selected
            // gets the mark.
            if (option.getValue() == selected.getValue()) {
                holder.icon.setVisibility(View.VISIBLE);
            } else holder.icon.setVisibility(View.GONE);
        } else {
            // In radioOnly mode the mark follows AutoSettings rather than selected. The NONE row
            // is marked only when getStation() is null, and the RADIO row never is.
            boolean autoPlayEnabled = AutoSettings.getInstance().new InitialStationSetting().getStation() != null;
            if (autoPlayEnabled || option != StartOption.NONE) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row layout and ids are shared with the language list items.
        View item = inflater.inflate(R.layout.item_language, parent, false);
        return new OptionViewHolder(item, listener);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private WeakReference<SelectionListener> listenerRef;
        public TextView text;
        public ImageView icon;

        public OptionViewHolder(View itemView, SelectionListener listener) {
            super(itemView);

            text = itemView.findViewById(R.id.item_language_text);
            icon = itemView.findViewById(R.id.item_language_icon2);
            listenerRef = new WeakReference<>(listener);

            this.itemView.setOnClickListener(this);

            // The icon starts hidden, and bindOption decides its visibility for each row.
            icon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Passes the current adapter position to the listener, which should resolve it through
            // getOption.
            listenerRef.get().onSelected(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

    }

}
