/*
 * Binds FavoritesMenuModel rows into FavoritesViewHolder rows, choosing the option, note or title
 * layout by the exact class of each item. Each time it is attached to a RecyclerView it registers
 * two local receivers that trigger a full rebind, on "canReload" and on style updates. It keeps
 * every holder it creates so releaseReceivers can unregister the holders' style receivers together
 * with its own. FavoritesFragment2 calls releaseReceivers from onDestroyView, which balances each
 * attach.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.preferences.ExportImportOption;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.ResumeAwareAdapter;
import com.jaldafen.radiofm.SelectionListener;
import com.jaldafen.radiofm.Shared;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesOptionsAdapter extends ResumeAwareAdapter<FavoritesViewHolder> {

    private final SelectionListener listener;
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver stylesReceiver;
    /**
     * Every holder made by onCreateViewHolder. Holders register a receiver in their constructor,
     * and this list is the only route by which those receivers get unregistered.
     */
    private final ArrayList<FavoritesViewHolder> holders = new ArrayList<>();
    public FavoritesOptionsAdapter(SelectionListener listener){
        this.listener = listener;
    }

    /**
     * Each view of the fragment sets this adapter again, and releaseReceivers ends what this
     * registers.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both receivers simply rebind all rows; the fields keep only the latest registration,
        // which releaseReceivers then ends.
        LocalBroadcastManager
                .getInstance(Shared.currentContext)
                .registerReceiver(reloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        notifyDataSetChanged();
                    }
                }, new IntentFilter("canReload"));
        LocalBroadcastManager
                .getInstance(Shared.currentContext)
                .registerReceiver(stylesReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        notifyDataSetChanged();
                    }
                }, new IntentFilter(Shared.kUpdateStyles));
    }

    /**
     * Called by FavoritesFragment2 when its view goes, for this adapter and the holders of that view.
     */
    public void releaseReceivers() {
        // Relies on onAttachedToRecyclerView having run, since it unregisters whatever the fields
        // hold.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(stylesReceiver);
        for (FavoritesViewHolder holder : holders) {
            LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(holder.stylesReceiver);
        }
        // Clearing stops released holders from being unregistered again and lets their old views
        // go.
        holders.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull FavoritesViewHolder holder, int position, @NonNull List payloads) {
        bindItem(holder, position, payloads);
    }

    public  void bindItem(FavoritesViewHolder holder, int position, @NonNull List payloads) {
        Object unknownItem = FavoritesMenuModel.getInstance().getItem(position);
        // Exact class comparison, not instanceof, so only ExportImportOption itself takes this
        // branch.
        if(unknownItem.getClass() == ExportImportOption.class){
            ExportImportOption obj = (ExportImportOption) unknownItem;
            holder.bindOption(obj);
            holder.titleView.setText(obj.getTitle());
            // A null subtitle hides the subtitle view; setText still runs with null, which leaves
            // it empty.
            if (obj.getSubtitle() == null){
                holder.subtitleView.setVisibility(View.GONE);
            }else{
                holder.subtitleView.setVisibility(View.VISIBLE);
            }
            holder.subtitleView.setText((String) obj.getSubtitle());
            if (AppSettings.isNightTheme()){
                holder.titleView.setTextColor(Color.WHITE);
            }else{
                holder.titleView.setTextColor(Shared.currentContext.getResources()
                        .getColor(R.color.dark1));
            }

            // Typeface is set here as well as in the holder's applyTextStyle, so a rebind after a
            // style broadcast picks up the new font.
            holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
            holder.subtitleView.setTypeface(AppSettings.getInstance().getTypeface());
            // These colours override the title colour set just above: white in the night theme,
            // black otherwise.
            if (AppSettings.isNightTheme()){
                holder.titleView.setTextColor(Color.WHITE);
                holder.subtitleView.setTextColor(Color.WHITE);
            }else{
                holder.titleView.setTextColor(Color.BLACK);
                holder.subtitleView.setTextColor(Color.BLACK);
            }
            // HIGHLIGHT DISABLED OPTIONS
            if ((obj.value == 0
                    || obj.value == 1)
                    && RadioManager.getInstance().favoriteIds.size() == 0){
                // Options 0 and 1 turn gray when the favourites list is empty. Only the colour
                // changes; the row stays clickable.
                holder.titleView.setTextColor(Color.GRAY);
                holder.subtitleView.setTextColor(Color.GRAY);
            }
        }else if(unknownItem.getClass() == FavoritesMenuModel.TextItem.class){
            // TextItem notes are drawn with the header layout.
            holder.bindHeader(((FavoritesMenuModel.TextItem)unknownItem).text);
        }else{
            // Any other element is taken to be a String section title and drawn as simple text.
            holder.bindSimpleText((String) unknownItem);
        }

    }

    @NonNull
    @Override
    public FavoritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.favorite_list_entry, parent, false);
        FavoritesViewHolder holder = new FavoritesViewHolder(row,listener);
        // Recorded so releaseReceivers can unregister this holder's receiver later.
        holders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Reads the model live, so after a rebuild the count follows it as soon as
        // notifyDataSetChanged runs.
        return FavoritesMenuModel.getInstance().getCount();
    }
}
