/*
 * Holds one favourites menu row whose layout has three parts: the option title and subtitle, a
 * header container and a simple-text container. Since holders are recycled across row kinds, each
 * bind method switches visibility and records which kind the row now shows. The constructor
 * registers a per-holder receiver that reapplies text size and typeface on style broadcasts;
 * FavoritesOptionsAdapter keeps every holder and unregisters these receivers in releaseReceivers.
 * Clicks report the row's adapter position to the SelectionListener.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.preferences.ExportImportOption;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView titleView;
    public TextView subtitleView;
    public TextView simpleTextView;
    public TextView headerTextView;
    public LinearLayout simpleContainer;
    public LinearLayout headerContainer;
    public LinearLayout actionsContainer;
    public View rowView;
    public boolean isSimpleRow;
    public boolean isHeaderRow;
    public ExportImportOption item;
    public String simpleText;
    public String headerText;
    /**
     * Held weakly so the holder does not keep the listener alive; onClick expects it to still be
     * reachable.
     */
    private WeakReference<SelectionListener> listenerRef;
    /**
     * Unregistered by the adapter when its list goes.
     */
    public BroadcastReceiver stylesReceiver;
    /**
     * Hides the header and simple-text containers left over from a recycled row, shows the option
     * container and clears the background.
     */
    public void bindOption(ExportImportOption item){
        isHeaderRow = false;
        isSimpleRow = false;
        this.item = item;
        headerContainer.setVisibility(View.GONE);
        simpleContainer.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.VISIBLE);
        rowView.setBackground(null);
    }
    /**
     * Shows the header with a theme-dependent background and hides the option container.
     */
    public void bindHeader(String headerText){
        isHeaderRow = true;
        isSimpleRow = false;
        headerContainer.setVisibility(View.VISIBLE);
        headerContainer.setBackgroundResource(AppSettings.isNightTheme() ?
                R.color.siteBackgroundColorDark : R.color.siteBackgroundColorLight);
        headerTextView.setText(headerText);
        actionsContainer.setVisibility(View.GONE);
        rowView.setBackgroundColor(Shared.colorResourceFromAttr(R.attr.recyclerBackgroundColor));
        this.headerText = headerText;
    }
    /**
     * Hides headerTextView itself as well as the option container, and sets a theme-dependent
     * background on the text container.
     */
    public void bindSimpleText(String text){
        isSimpleRow = true;
        isHeaderRow = false;
        simpleContainer.setVisibility(View.VISIBLE);
        simpleContainer.setBackgroundResource(AppSettings.isNightTheme() ?
                R.color.siteBackgroundColorDark : R.color.siteBackgroundColorLight);
        simpleTextView.setText(text);
        actionsContainer.setVisibility(View.GONE);
        headerTextView.setVisibility(View.GONE);

        rowView.setBackgroundColor(Shared.colorResourceFromAttr(R.attr.recyclerBackgroundColor));
        this.simpleText = text;

    }
    public FavoritesViewHolder(View v, SelectionListener listener) {
        super(v);
        rowView = v;
        titleView = v.findViewById(R.id.option_title);
        subtitleView = v.findViewById(R.id.option_subtitle);
        simpleTextView = v.findViewById(R.id.simple_text);
        simpleContainer = v.findViewById(R.id.simple_text_container);
        headerTextView = v.findViewById(R.id.header_text);
        headerContainer = v.findViewById(R.id.header_container);
        actionsContainer = v.findViewById(R.id.options_container);
        listenerRef = new WeakReference<>(listener);
        itemView.setOnClickListener(this);
        // Applied now because the receiver only reacts to later broadcasts.
        applyTextStyle();
        // One receiver per holder; it is unregistered only through the adapter's holder list.
        LocalBroadcastManager
                .getInstance(Shared.currentContext)
                .registerReceiver(stylesReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyTextStyle();
                    }
                }, new IntentFilter(Shared.kUpdateStyles));
    }
    /**
     * The title uses the current text size and the subtitle the scaled size; both take the same
     * typeface.
     */
    public void applyTextStyle(){
        titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        titleView.setTypeface(AppSettings.getInstance().getTypeface());
        subtitleView.setTextSize(AppSettings.getInstance().getScaledTextSize());
        subtitleView.setTypeface(AppSettings.getInstance().getTypeface());
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives the row's current index in the model list the listener reads
        // from.
        listenerRef.get().onSelected(getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
