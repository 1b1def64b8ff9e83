/*
 * Feeds a RecyclerView with local station names taken from RadioManager, shown as list rows, XL
 * rows or grid cells according to DisplayOptionManager.currentOption. An optional volume header
 * can precede them. getVisibleKeys picks the backing list: a search result, the favorites list, or
 * all locals. Every position method shifts by one, either for the header when isHeaderShown is
 * true or for a "currently playing" row when isFiltered is set. onQueryChanged swaps the search
 * result on the UI thread and rebinds all rows. The fast scroller reads first letters through
 * getSectionText. Public flags such as isFiltered and hideHeader change the item count and
 * offsets.
 */
package com.jaldafen.radiofm;

import com.l4digital.fastscroll.FastScroller;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class LocalStationsAdapter extends ResumeAwareAdapter implements FastScroller.SectionIndexer {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; TYPE_LIST and
     * TYPE_LIST_XL both fall to the list layout.
     */
    private int TYPE_HEADER;
    private int TYPE_LIST;
    private int TYPE_LIST_XL;
    private int TYPE_GRID;
    /**
     * Search result written by onQueryChanged. When non-null it takes priority over RadioManager's
     * lists, and null means no search is applied.
     */
    public ArrayList filteredKeys;
    /**
     * When set, row 0 is a "currently playing" entry and keys start at row 1. It also suppresses
     * the header and turns grid cells into XL rows.
     */
    public boolean isFiltered = false;
    /**
     * Read from preferences at construction; null means no row matches, apart from the default
     * badge case in filtered mode.
     */
    public String selectedLocal;
    public boolean showFavoriteButtons = false;
    public boolean hideHeader = false;
    public boolean showDefaultHeader = true;
    private final SelectionListener listener;
    /**
     * Saved in onAttachedToRecyclerView so the favorite click handler can scroll.
     */
    private RecyclerView recyclerView;

    public LocalStationsAdapter(final SelectionListener listener) {

        TYPE_HEADER = 0;
        TYPE_LIST = 1;
        TYPE_LIST_XL = 2;
        TYPE_GRID = 3;

        this.listener = listener;
        selectedLocal = Shared.preferences().getString(Shared.preferencesFavoriteLocal, null);
    }

    /**
     * Order: filteredKeys, then localsKeysWithFavorite when present and not filtered, then
     * localsKeys. getItemCount treats a null result as zero rows.
     */
    private ArrayList getVisibleKeys() {
        if (filteredKeys != null) {
            return filteredKeys;
        } else if (RadioManager.getInstance().localsKeysWithFavorite != null && !isFiltered) {
            return RadioManager.getInstance().localsKeysWithFavorite;
        } else {
            return RadioManager.getInstance().localsKeys;
        }
    }

    /**
     * Binds a grid cell, resetting visibility and color filter first because recycled cells keep
     * their previous state.
     */
    private void bindLocalItem(ItemViewHolder holder, int position) {

        final ArrayList keys = getVisibleKeys();
        holder.titleView.setVisibility(View.VISIBLE);
        holder.coverImage.setVisibility(View.VISIBLE);
        holder.coverImage.clearColorFilter();
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());

        // Grid cells are built only when not filtered, so the header is the only offset to undo.
        if (isHeaderShown()) {
            position--;
        }

        // An index equal to the size hides the title; a larger one returns with the views just
        // reset. Example: 3 keys with the header shown, adapter position 4 gives index 3, so the
        // title is hidden.
        if (keys.size() < position) {
            return;
        } else if (keys.size() > position) {
            String title = (String) keys.get(position);
            String pathToImage = Shared.pathToImageForLocal(title);

            ImageLoader.with(Shared.currentContext).load(pathToImage).diskCacheStrategy(DiskCacheStrategy.ALL).override((int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize())).centerCrop().into(holder.coverImage);
            holder.titleView.setText(title);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.favoriteLayout.setVisibility(View.GONE);
            holder.subtitleView.setText(Shared.getTwoFirstLetters(title));
            // playLayout is visible only when this local is a favorite.
            holder.playLayout.setVisibility(RadioManager.getInstance().isLocalFavorite(title) ? View.VISIBLE : View.GONE);
            holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());

        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a list row. The title comes either from the filtered layout, with the playing row
     * first, or from the header-shifted key list.
     */
    private void bindStationItem(StationViewHolder2 holder, int position) {

        String title;
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getLineHeight());
        // The favorite button is sized as a square from the option's padding in dp, recomputed on
        // every bind so option changes apply.
        holder.favoriteButton.getLayoutParams().width = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());
        holder.favoriteButton.getLayoutParams().height = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());

        if (isFiltered) {
            if (position == 0) {
                title = Shared.currentContext.getString(R.string.string_current_playing);
            } else {
                // Row 0 shows the playing label, and key i sits at row i+1.
                title = (String) getVisibleKeys().get(position - 1);
            }
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            // Example: with the header shown, position 1 maps to key 0.
            int headerOffset = isHeaderShown() ? 1 : 0;
            title = (String) getVisibleKeys().get(position - headerOffset);
            if (showFavoriteButtons) {
                holder.favoriteButton.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteButton.setVisibility(View.GONE);
            }

            // Copied to a final local so the anonymous listener can capture it.
            final String clickKey = title;
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioManager.getInstance().toggleLocalFavorite(clickKey);
                    // Rebinds all rows so every star color reflects the toggled state.
                    notifyDataSetChanged();

                    if (RadioManager.getInstance().isLocalFavorite(clickKey)) {
                        // Scrolls to position localFavorites.size() - 1; for example, with three
                        // favorites it scrolls to position 2.
                        recyclerView.scrollToPosition(RadioManager.getInstance().localFavorites.size() - 1);
                    }
                }
            });

            // Favorites get the active color for the current theme; others get the idle color.
            // SRC_IN tints the icon's shape only.
            if (RadioManager.getInstance().isLocalFavorite(title)) {
                if (AppSettings.isNightTheme()) {
                    holder.favoriteButton.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.favoriteActiveColorDark), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    holder.favoriteButton.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.favoriteActiveColorLight), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            } else {
                holder.favoriteButton.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.favoriteIdleColor), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        holder.titleView.setText(title);
        if (isFiltered) {
            // && binds tighter than ||. Row 0 gets the badge when no local is selected and
            // showDefaultHeader is set, and any row matching selectedLocal gets it too.
            if (position == 0 && selectedLocal == null && showDefaultHeader || selectedLocal != null && selectedLocal.equals(title)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        } else {
            if (selectedLocal != null && selectedLocal.equals(title)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }

        if (isFiltered) {
            holder.actionLayout.setVisibility(View.GONE);
        }

        // Icon sizes are read on every bind, so a display-option change takes effect as rows are
        // rebound.
        int iconSize = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize());
        holder.actionLayout.getLayoutParams().width = iconSize;
        holder.actionLayout.getLayoutParams().height = iconSize;
        holder.playButton.getLayoutParams().width = iconSize;
        holder.playButton.getLayoutParams().height = iconSize;

        // The station logo goes into the play button at icon size, cropped to fill and cached on
        // disk at all stages.
        ImageLoader.with(Shared.currentContext).load(Shared.pathToImageForLocal(title)).diskCacheStrategy(DiskCacheStrategy.ALL).override((int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize())).centerCrop().into(holder.playButton);
    }

    /**
     * Each bind refreshes the header's seek bar and its optimized-mode warning; the position is
     * not used.
     */
    private void bindVolumeItem(VolumeViewHolder holder, int position) {

        holder.updateSeekBarProgress();
        holder.enableOptimizedWarning();
    }

    /**
     * The header appears only when the volume control is not hidden by settings, hideHeader is
     * off, no global search is running and the list is not filtered.
     */
    private boolean isHeaderShown() {
        return !AppSettings.getInstance().isHideVolumeEffective() && !hideHeader && !Shared.isSearching && !isFiltered;
    }

    /**
     * Dispatches on holder class rather than view type, and ignores payloads, so every bind is a
     * full rebind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        if (holder instanceof StationViewHolder2) {
            bindStationItem((StationViewHolder2) holder, position);

        } else if (holder instanceof VolumeViewHolder) {
            bindVolumeItem((VolumeViewHolder) holder, position);

        } else if (holder instanceof ItemViewHolder) {
            bindLocalItem((ItemViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header gets the volume layout and grid gets the grid cell; both list types get list2
        // with its height set from the current option.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_item_volume, parent, false);
            return new VolumeViewHolder(itemView);

        } else if (viewType == TYPE_GRID) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_item_grid, parent, false);
            return new ItemViewHolder(itemView, listener);

        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_item_list2, parent, false);

            (itemView).getLayoutParams().height = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getItemHeight().intValue());

            return new StationViewHolder2(itemView, listener);
        }
    }

    /**
     * Filters localsKeys, not the favorites list, by substring. Both sides are lower-cased and
     * passed through removeDiacriticalMarks, and the query is also trimmed. Example: " Rock "
     * becomes "rock" and matches "Rock FM".
     */
    @Override
    public void onQueryChanged(final String query) {

        ArrayList keys = null;
        // A null or empty query, or missing localsKeys, leaves keys null, which clears the search
        // so getVisibleKeys falls back to RadioManager's lists.
        if (query != null && !query.equals("") && RadioManager.getInstance().localsKeys != null) {
            keys = Lists.newArrayList(Iterables.filter(RadioManager.getInstance().localsKeys, new Predicate() {
                @Override
                public boolean apply(Object o) {

                    String fixedA = Shared.removeDiacriticalMarks(((String) o).toLowerCase());
                    String fixedB = Shared.removeDiacriticalMarks(query.toLowerCase().trim());
                    return fixedA.contains(fixedB);
                }
            }));
        }

        // The list is swapped and announced together on the UI thread, so this method can be
        // called from any thread.
        final ArrayList results = keys;
        Shared.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filteredKeys = results;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The header row has no key, so it borrows the first visible key's letter.
     */
    @Override
    public String getSectionText(int position) {

        String key = getKeyAt(position);
        if (key == null)
            key = (String) getVisibleKeys().get(0);

        return String.valueOf(key.charAt(0));
    }

    /**
     * Returns the key at an adapter position: the playing label for row 0 when filtered, and null
     * for the header row.
     */
    public String getKeyAt(int position) {

        if (isFiltered) {
            if (position > 0) {
                return (String) getVisibleKeys().get(position - 1);
            } else {
                return Shared.currentContext.getString(R.string.string_current_playing);
            }
        } else {
            int headerOffset = isHeaderShown() ? 1 : 0;
            int index = position - headerOffset;
            if (index >= 0) {
                return (String) getVisibleKeys().get(index);
            } else {
                return null;
            }
        }
    }

    /**
     * The index is within the visible keys, without the header offset; it is -1 when the key is
     * absent.
     */
    public int indexOfKey(String key) {

        return getVisibleKeys().indexOf(key);
    }

    /**
     * Example: 10 keys with the header shown gives 11 rows; filtered, 10 keys also gives 11
     * because of the playing row.
     */
    @Override
    public int getItemCount() {

        ArrayList keys = getVisibleKeys();
        if (keys != null) {
            if (isFiltered) {
                return keys.size() + 1;
            } else {
                int headerOffset = isHeaderShown() ? 1 : 0;
                return keys.size() + headerOffset;
            }
        } else {
            return 0;
        }
    }

    /**
     * Only position 0 can be the header. GRID falls back to XL rows when filtered.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0 && isHeaderShown()) {
            return TYPE_HEADER;
        }
        switch (DisplayOptionManager.currentOption) {
            case LIST_XL:
                return TYPE_LIST_XL;
            case GRID:
                if (!isFiltered) {
                    return TYPE_GRID;
                }
                return TYPE_LIST_XL;
            default:
                return TYPE_LIST;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

}
