/*
 * Feeds a RecyclerView with either countries or languages from RadioBrowserClient. A volume header
 * row sits at position 0 whenever the volume control is not hidden and no search is running. Rows
 * come from the filtered lists that onQueryChanged swaps in, or from the client's visible lists
 * when no filter is set. Every bind and count shifts by that header offset, so adapter positions
 * map to item indexes. The view type follows DisplayOptionManager.currentOption, list rows carry a
 * heart that toggles favorites, and the fast scroller gets each name's first letter.
 */
package com.jaldafen.radiofm;

import com.l4digital.fastscroll.FastScroller;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import com.jaldafen.radiofm.RadioBrowserClient.Country;
import com.jaldafen.radiofm.RadioBrowserClient.Language;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class CountryLanguageAdapter extends ResumeAwareAdapter implements FastScroller.SectionIndexer {
    /**
     * Captured in onAttachedToRecyclerView. The favorite click handler uses it to scroll after a
     * toggle.
     */
    private RecyclerView recyclerView;
    private SelectionListener listener;
    /**
     * Country matches from the last query. Null means no filter, so currentItems falls back to the
     * client's visible countries.
     */
    public ArrayList countryResults;
    private ListType listType;
    public ArrayList languageResults;
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder. The large type has no
     * branch of its own, so it inflates the plain list row.
     */
    private int viewTypeHeader = 0;
    private int viewTypeList = 1;
    private int viewTypeLarge = 2;
    private int viewTypeGrid = 3;

    public CountryLanguageAdapter(ListType type, SelectionListener selectionListener) {
        super();
        this.listType = ListType.COUNTRIES_LIST;
        listType = type;
        listener = selectionListener;
    }

    /**
     * Looked up again on every access, so a list swapped in by onQueryChanged takes effect on the
     * next bind or count.
     */
    private ArrayList currentItems() {
        if (listType == ListType.COUNTRIES_LIST) {
            return countryResults != null ? countryResults : RadioBrowserClient.getInstance().getVisibleCountries();
        }
        return languageResults != null ? languageResults : RadioBrowserClient.getInstance().getVisibleLanguages();
    }

    private void bindGridItem(ItemViewHolder holder, int position) {
        holder.titleView.setVisibility(View.VISIBLE);
        holder.coverImage.setVisibility(View.VISIBLE);
        holder.coverImage.clearColorFilter();
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        // With the header shown, adapter position 3 reads item 2.
        int headerOffset = showsHeader() ? 1 : 0;
        // A position beyond one past the end returns early. Exactly one past the last item reaches
        // the else branch below and hides the title.
        if (currentItems().size() < (position - headerOffset)) {
            return;
        }
        if (currentItems().size() > (position - headerOffset)) {
            String displayName;
            if (listType == ListType.COUNTRIES_LIST) {
                displayName = ((Country) currentItems().get(position - headerOffset)).displayName;
            } else {
                displayName = ((Language) currentItems().get(position - headerOffset)).displayName;
            }
            holder.titleView.setText(displayName);
            // Grid cells hide the cover and show the play layout, with the name's first two
            // letters as the subtitle.
            holder.coverImage.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.favoriteLayout.setVisibility(View.GONE);
            holder.subtitleView.setText(Shared.getTwoFirstLetters(displayName));
            holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    private void bindItem(StationViewHolder holder, int position) {
        // Uses the same header offset as bindGridItem. The caller must pass an adapter position
        // that has a matching item.
        int headerOffset = showsHeader() ? 1 : 0;
        String displayName = null;
        Country listCountry = null;
        Language listLanguage = null;
        if (this.listType == ListType.COUNTRIES_LIST) {
            listCountry = (Country) currentItems().get(position - headerOffset);
            displayName = listCountry.displayName;
        } else {
            listLanguage = (Language) currentItems().get(position - headerOffset);
            displayName = ((Language) currentItems().get(position - headerOffset)).displayName;
        }
        holder.titleView.setText(displayName);
        holder.badgeView.setVisibility(View.GONE);
        holder.actionView.setVisibility(View.VISIBLE);
        holder.titleView.setTypeface(AppSettings.getInstance().getTypeface());
        holder.titleView.setTextSize(AppSettings.getInstance().getLineHeight());
        holder.actionView.setImageResource(R.drawable.icon_heart_2);
        Boolean isFavorite = false;
        if (this.listType == ListType.COUNTRIES_LIST) {
            isFavorite = RadioBrowserClient.getInstance().isCountryFavorite((Country) currentItems().get(position - headerOffset));
        } else {
            isFavorite = RadioBrowserClient.getInstance().isLanguageFavorite((Language) currentItems().get(position - headerOffset));
        }
        // Favorites get the inactive tint, in its dark variant under the night theme. Other items
        // get gray.
        if (isFavorite) {
            if (AppSettings.isNightTheme()) {
                holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_inactive_dark), PorterDuff.Mode.SRC_IN);
            } else {
                holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_inactive), PorterDuff.Mode.SRC_IN);
            }
        } else {
            holder.actionView.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.damaskus_gray), PorterDuff.Mode.SRC_IN);
        }
        // Only the variable matching listType is non-null. The click handler reads that one.
        Country countryItem = listCountry;
        Language languageItem = listLanguage;
        // A toggle rebinds every row. If the item is now a favorite, the list scrolls to the
        // favorites count minus one, e.g. 4 favorite countries scroll to adapter position 3.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CountryLanguageAdapter.this.listType == ListType.COUNTRIES_LIST) {
                    RadioBrowserClient.getInstance().toggleFavoriteCountry(countryItem);
                    CountryLanguageAdapter.this.notifyDataSetChanged();
                    if (RadioBrowserClient.getInstance().isCountryFavorite(countryItem)) {
                        CountryLanguageAdapter.this.recyclerView.scrollToPosition(RadioBrowserClient.getInstance().favoriteCountries.size() - 1);
                    }
                } else {
                    RadioBrowserClient.getInstance().toggleFavoriteLanguage(languageItem);
                    CountryLanguageAdapter.this.notifyDataSetChanged();
                    if (RadioBrowserClient.getInstance().isLanguageFavorite(languageItem)) {
                        CountryLanguageAdapter.this.recyclerView.scrollToPosition(RadioBrowserClient.getInstance().favoriteLanguages.size() - 1);
                    }
                }
            }
        });
    }

    private void bindVolumeItem(VolumeViewHolder holder, int position) {
        // The header has no item data. Binding it only syncs its seek bar.
        holder.updateSeekBarProgress();
    }

    private boolean showsHeader() {
        // Uses the same test as CountryListFragment.isHeaderShown, which subtracts the header from
        // selection positions. The two must agree or selections hit the wrong item.
        return !AppSettings.getInstance().isHideVolumeEffective() && !Shared.isSearching;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payloads are ignored, so every bind is a full bind chosen by holder class.
        if (holder instanceof StationViewHolder) {
            bindItem((StationViewHolder) holder, position);
        } else if (holder instanceof VolumeViewHolder) {
            bindVolumeItem((VolumeViewHolder) holder, position);
        } else if (holder instanceof ItemViewHolder) {
            bindGridItem((ItemViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeHeader) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vlc_volume_adjustment, parent, false);
            return new VolumeViewHolder(view);
        } else if (viewType == viewTypeGrid) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_grid_item, parent, false);
            return new ItemViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item, parent, false);
            // The row height comes from the current display option in dp and is converted to
            // pixels.
            view.getLayoutParams().height = (int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getItemHeight().intValue());
            return new StationViewHolder(view, listener);
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // A null or empty query clears both filters, so the full lists come back.
        ArrayList countries = this.countryResults;
        ArrayList languages = this.languageResults;
        if (query == null || query.equals("")) {
            languages = null;
            countries = null;
        } else if (listType == ListType.COUNTRIES_LIST) {
            countries = Lists.newArrayList(Iterables.filter(RadioBrowserClient.getInstance().getVisibleCountries(), new Predicate() {
                public boolean matches(Country input) {
                    return Shared.removeDiacriticalMarks(input.displayName.toLowerCase()).contains(Shared.removeDiacriticalMarks(query.toLowerCase().trim()));
                }

                @Override
                public boolean apply(Object input) {
                    return matches((Country) input);
                }
            }));
        } else if (this.listType == ListType.LANGUAGES_LIST) {
            // Same matching as the country branch, run over the visible languages.
            languages = Lists.newArrayList(Iterables.filter(RadioBrowserClient.getInstance().getVisibleLanguages(), new Predicate() {
                public boolean matches(Language input) {
                    return Shared.removeDiacriticalMarks(input.displayName.toLowerCase()).contains(Shared.removeDiacriticalMarks(query.toLowerCase().trim()));
                }

                @Override
                public boolean apply(Object input) {
                    return matches((Language) input);
                }
            }));
        }
        // The filtering above runs on the calling thread. The lists are swapped and announced
        // together on the UI thread.
        final ArrayList countryList = countries;
        final ArrayList languageList = languages;
        Shared.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countryResults = countryList;
                languageResults = languageList;
                CountryLanguageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public Country getCountry(int position) {
        // Takes an item index, not an adapter position. Callers subtract the header offset first.
        return (Country) currentItems().get(position);
    }

    // First letter without diacritics, shown by the fast scroller.
    @Override
    public String getSectionText(int position) {
        // Positions are clamped into the list, e.g. 120 on a 100-item list reads item 99, and -1
        // reads item 0.
        if (position >= currentItems().size()) {
            position = currentItems().size() - 1;
        } else if (position < 0) {
            position = 0;
        }
        if (currentItems().get(position) instanceof Country) {
            // NFD splits an accented letter into a base letter plus a combining mark, and the
            // regex drops every non-ASCII character, so "É" becomes "E".
            return Normalizer.normalize(String.valueOf(((Country) currentItems().get(position)).displayName.charAt(0)), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        }
        return Normalizer.normalize(String.valueOf(((Language) currentItems().get(position)).displayName.charAt(0)), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public Language getLanguage(int position) {
        return (Language) currentItems().get(position);
    }

    @Override
    public int getItemCount() {
        // 50 items with the header shown give 51 rows.
        return currentItems().size() + (showsHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header. Every other row follows the display option, with
        // plain list as the fallback.
        if (position == 0 && showsHeader()) {
            return viewTypeHeader;
        }
        switch (DisplayOptionManager.currentOption) {
            case LIST_XL:
                return viewTypeLarge;
            case GRID:
                return viewTypeGrid;
            default:
                return viewTypeList;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored before the super call so the favorite scroll has a target once the adapter is
        // attached.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    public enum ListType {
        COUNTRIES_LIST,
        LANGUAGES_LIST
    }
}
