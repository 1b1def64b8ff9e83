/*
 * Supplies the genre rows of the station list to a RecyclerView, choosing per position between a
 * volume header, list rows and grid cells by DisplayOptionManager.currentOption. Every bind, count
 * and fast-scroll lookup reads through currentGenres, so all of them see the same list. When the
 * header shows, adapter positions are one ahead of genre indexes, and the fragment's selection
 * listener undoes the same shift. List rows toggle favorites themselves, and the SelectionListener
 * is handed to both list and grid holders.
 */
package com.jaldafen.radiofm;

import com.l4digital.fastscroll.FastScroller;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are genre names. Position 0 is a volume header when showsHeader() holds. A non-null
 * filteredGenres replaces the visible genre list.
 */
public class StationListAdapter2 extends ResumeAwareAdapter implements FastScroller.SectionIndexer {
    /**
     * View type ids are returned by getItemViewType and matched in onCreateViewHolder, so the two must stay in step.
     */
    private int typeHeader = 0;
    /**
     * typeList and typeListXl both fall through to the list layout in onCreateViewHolder; only the
     * header and grid ids have layouts of their own.
     */
    private int typeList = 1;
    private int typeListXl = 2;
    private int typeGrid = 3;

    private SelectionListener listener;
    /**
     * Captured in onAttachedToRecyclerView; the favorite toggle uses it to scroll.
     */
    private RecyclerView recyclerView;

    /**
     * Written by onQueryChanged inside its UI-thread runnable.
     */
    public ArrayList filteredGenres;

    public StationListAdapter2(SelectionListener listener) {
        this.listener = listener;
    }

    private ArrayList<String> currentGenres() {
        if (filteredGenres != null) {
            return filteredGenres;
        }
        return GenreManager.getInstance().getVisibleGenres();
    }

    private void bindGridItem(ItemViewHolder holder, int position) {
        int index = position;
        ArrayList genres = currentGenres();

        holder.titleView.setVisibility(View.VISIBLE);
        holder.coverImage.setVisibility(View.VISIBLE);
        holder.coverImage.clearColorFilter();
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());

        // Shifts from adapter position to genre index, e.g. position 3 with the header showing
        // reads genre 2.
        if (showsHeader()) {
            index -= 1;
        }

        if (genres.size() < index) {
            return;
        }

        // In range, the cell shows the genre name with its first two letters as subtitle, hides
        // the cover and play views and shows the favorite area.
        if (genres.size() > index) {
            String genre = (String) genres.get(index);
            holder.titleView.setText(genre);
            holder.coverImage.setVisibility(View.GONE);
            holder.favoriteLayout.setVisibility(View.VISIBLE);
            holder.playLayout.setVisibility(View.GONE);
            String letters = Shared.getTwoFirstLetters(genre);
            holder.subtitleView.setText(letters);
            holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());

        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    private void bindListItem(final StationViewHolder holder, int position) {
        int index = position;
        if (showsHeader()) {
            index -= 1;
        }

        // There is no bounds check here. Positions have to stay below getItemCount(), which adds the same
        // one-row header offset.
        final String genre = (String) currentGenres().get(index);

        holder.titleView.setText(genre);

        holder.badgeView.setVisibility(View.GONE);
        holder.actionView.setVisibility(View.VISIBLE);
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        // List rows size their title from the configured line height rather than the text size
        // used by grid cells.
        holder.titleView.setTextSize(AppSettings.getInstance().getLineHeight());
        holder.actionView.setImageResource(R.drawable.icon_heart_2);

        // Favorites get the accent tint for the day or night theme; other genres get gray.
        if (GenreManager.getInstance().isFavoriteGenre(genre)) {
            if (AppSettings.isNightTheme()) {
                holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_inactive_dark), PorterDuff.Mode.SRC_IN);
            } else {
                holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_inactive), PorterDuff.Mode.SRC_IN);
            }
        } else {
            holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_gray), PorterDuff.Mode.SRC_IN);
        }

        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenreManager.getInstance().toggleFavoriteGenre(genre);
                // Rebinds every row so each heart reflects the new favorite state.
                StationListAdapter2.this.notifyDataSetChanged();

                // After adding, scrolls to position favoriteGenres.size() - 1, e.g. position 2
                // when three genres are favorites.
                if (GenreManager.getInstance().isFavoriteGenre(genre)) {
                    recyclerView.scrollToPosition(GenreManager.getInstance().favoriteGenres.size() - 1);
                }
            }
        });
    }

    private void bindVolumeItem(VolumeViewHolder viewHolder, int position) {
        // The header ignores its position and only refreshes its seek bar progress.
        viewHolder.updateSeekBarProgress();
    }

    @Override
    public int getItemCount() {
        // Example: 20 genres with the header showing give 21 rows.
        int extraItems = 0;
        if (showsHeader()) {
            extraItems = 1;
        }
        return currentGenres().size() + extraItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index, List payloads) {
        // Dispatch is by holder class, which onCreateViewHolder picked from the view type;
        // payloads are not used.
        if (holder instanceof StationViewHolder) {
            bindListItem((StationViewHolder) holder, index);
        } else if (holder instanceof VolumeViewHolder) {
            bindVolumeItem((VolumeViewHolder) holder, index);
        } else if (holder instanceof ItemViewHolder) {
            bindGridItem((ItemViewHolder) holder, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeHeader) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vlc_volume_adjustment, parent, false);
            return new VolumeViewHolder(headerView);
        } else if (viewType == typeGrid) {
            View gridView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_grid_item, parent, false);
            return new ItemViewHolder(gridView, listener);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item, parent, false);

        // Row height follows the current option's item height in dp, e.g. 44 dp for LIST and 100
        // dp for LIST_XL, converted to pixels.
        view.getLayoutParams().height = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getItemHeight());

        return new StationViewHolder(view, listener);
    }

    /**
     * Same rule as the fragment's showsHeader; the two must agree, or selection and grid span
     * sizes would point at the wrong row.
     */
    private boolean showsHeader() {
        return !AppSettings.getInstance().isHideVolumeEffective() && !Shared.isSearching;
    }
    @Override
    public int getItemViewType(int index) {
        // Only position 0 can be the header; every other position takes its type from the current
        // display option.
        if (index == 0 && showsHeader()) {
            return typeHeader;
        }

        switch (DisplayOptionManager.currentOption) {
            case LIST_XL:
                return typeListXl;
            case GRID:
                return typeGrid;
            default:
                return typeList;
        }
    }

    public String getGenre(int index) {
        return (String) currentGenres().get(index);
    }

    /************************ Fast scroller section       *****************************/


    @Override
    public String getSectionText(int position) {
        // The position is clamped into genre range before reading, e.g. position 25 with 20 genres
        // reads genre 19, and that genre's first character becomes the bubble text.
        if (position >= currentGenres().size()) {
            position = currentGenres().size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        String genre = getGenre(position);
        return String.valueOf(genre.charAt(0));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onQueryChanged(final String query) {
        // A null or empty query clears the filter. Otherwise matching is a lowercase substring
        // test on text passed through removeDiacriticalMarks, with the query also trimmed.
        ArrayList genres = null;
        // Guava's filter is lazy, so Lists.newArrayList copies the matches into a new list right
        // away on the calling thread.
        if (query != null && !query.equals("")) {
            genres = Lists.newArrayList(Iterables.filter(GenreManager.getInstance().getVisibleGenres(), new Predicate() {
                public boolean matches(String genre) {
                    return Shared.removeDiacriticalMarks(genre.toLowerCase()).contains(Shared.removeDiacriticalMarks(query.toLowerCase().trim()));
                }

                @Override
                public boolean apply(Object o) {
                    return matches((String) o);
                }
            }));
        }

        // The list is swapped and announced together on the UI thread, so the query can change
        // from any thread.
        final ArrayList results = genres;
        // Shared.currentActivity has to be set whenever a query arrives.
        Shared.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                filteredGenres = results;
                StationListAdapter2.this.notifyDataSetChanged();
            }
        });
    }


    /************************ End of fast scroller section *****************************/
}
