/*
 * Feeds a RecyclerView with radio stations taken from RadioManager, GenreManager or
 * RadioBrowserClient according to source, plus up to three extra rows: a header at position 0, a
 * saved local-station row and a trailing placeholder row. getItemCount decides which extra rows
 * exist and refreshes showLocalItem. getItemViewType picks the holder type from
 * DisplayOptionManager.currentOption and the editing flag, and each bind method maps an adapter
 * position back to a list index by subtracting the rows drawn before it. A search switches
 * getCurrentList over to searchResults, which onQueryChanged computes and showResults publishes on
 * the UI thread. Taps go first to the external listener and then to an internal one that redraws
 * the list, and three local broadcasts cause full redraws while the list is attached.
 */
package com.jaldafen.radiofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StationListAdapter extends ResumeAwareAdapter {
    /**
     * When true, getItemCount leaves out the header, local and placeholder rows, and
     * bindStationItem hides the favorite button outside searches. It is a boxed Boolean, so it is
     * unboxed at each use.
     */
    public Boolean hideExtras = false;
    /**
     * Picks the base list in getBaseList and drives per-row rules: the favorite marker, the edit
     * badge, the subcategory layout and which extra rows are counted.
     */
    public RadioManager.RadioCategory source;
    /**
     * Key into the locals maps for LOCAL, and the argument passed to the genre, country and
     * language lookups; the other sources ignore it.
     */
    public String filter;
    /**
     * Recomputed by updateShowLocal at the start of every getItemCount, so the bind methods use
     * the value that went into the latest count.
     */
    private boolean showLocalItem = false;
    /**
     * In GRID it changes the view type; when set, taps are ignored and bindStationItem shows the
     * remove button outside searches.
     */
    private boolean editing = false;
    /**
     * Handed to every holder as the first listener, so it hears a selection before the internal
     * listener redraws the list.
     */
    private final SelectionListener externalListener;
    private RecyclerView recyclerView;
    /**
     * Returned by getItemViewType and tested by onCreateViewHolder; default and full both build
     * the same StationViewHolder layout.
     */
    private final int viewTypeDefault = 0;
    private final int viewTypeHeader = 1;
    private final int viewTypeCompact = 2;
    private final int viewTypeFull = 3;

    /**
     * Second listener of every holder: it redraws every row after the external listener has
     * handled a tap and ignores long presses.
     */
    private final SelectionListener listener = new SelectionListener() {
        @Override
        public void onSelected (int position) {
            StationListAdapter.this.notifyDataSetChanged();
        }
        @Override
        public void onLongPressed (int position) {
        }
    };

    /**
     * Searches every radio; terms of zero or one character give null results, which turns
     * isSearchActive off. Example: with "ro" shown, typing "roc" filters only the previous
     * results, since any name containing "roc" also contains "ro", while "rok" after "roc" scans
     * allRadios again.
     */
    private void searchInRadios(String term)
    {
        // Set before filtering so that a queued showResults for an older term finds a mismatch and
        // is dropped.
        requestedQuery = term;
        ArrayList<StationLogo> result = null;

        if (term != null && term.length() > 1)
        {
            // Narrow the shown results when the term only grew by one character
            ArrayList<StationLogo> previous = searchResults;
            // Compares against query, the term whose results were last shown, so only results that
            // were actually published are narrowed.
            boolean narrows = previous != null && query.equals(term.substring(0, term.length() - 1));
            result = filterList(narrows ? previous : RadioManager.getInstance().allRadios, term);
        }

        showResults(term, result);
    }

    /**
     * A search may be asked for again before this runs. The results are swapped in and announced
     * together on the UI thread, and skipped when a newer term was asked for.
     */
    private void showResults(final String term, final ArrayList<StationLogo> results)
    {
        Shared.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (requestedQuery.equals(term))
                {
                    query = term;
                    searchResults = results;
                    StationListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Keeps the input order and writes to a new list, leaving the source list unchanged; no match
     * gives an empty list and so zero station rows while the search is active.
     */
    private ArrayList<StationLogo> filterList(ArrayList<StationLogo> list, String term)
    {
        ArrayList<StationLogo> result = new ArrayList<StationLogo>();

        for (StationLogo entry : list)
        {
            if (StationListAdapter.this.matchesQuery(entry, term))
                result.add(entry);
        }

        return result;
    }

    /**
     * Scans only the base list of the current source and filter, with no length check. A
     * one-letter term such as "a" still filters the list, but isSearchActive stays false because
     * query is shorter than two characters.
     */
    private void searchInCategory(String term)
    {
        requestedQuery = term;

        // Iterables.filter gives a lazy view and Lists.newArrayList copies it into a fresh list;
        // the raw Predicate casts each item in apply before calling accept.
        ArrayList<StationLogo> results = Lists.newArrayList(Iterables.filter(StationListAdapter.this.getBaseList(), new Predicate() {
            public boolean accept(StationLogo entry) {
                return StationListAdapter.this.matchesQuery(entry, term);
            }

            @Override
            public boolean apply(Object item) {
                return accept((StationLogo) item);
            }
        }));

        showResults(term, results);
    }

    /**
     * Holder for item_radio_grid, used by both the default and the full view types; its listeners
     * are held only through weak references.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public TextView subtitleText;
        public ImageView logoImage;
        public RelativeLayout logoContainer;
        public ImageView topBadge;
        public ImageView problemWarningBadge;
        public ImageView temporaryWarningBadge;
        public ImageView castWarningBadge;
        public ImageView favoriteButton;
        public ImageView clearLocalButton;
        public TextView placeholderText;
        public ImageView removeButton;
        public ImageView editBadge;
        public StationLogo boundItem = null;

        /**
         * Weak references mean the holder does not keep either listener alive; get() returns
         * whatever is still reachable.
         */
        private WeakReference primaryListenerRef = null;
        private WeakReference secondaryListenerRef = null;

        /**
         * Returns false so a press is not consumed; the constructor registers no long-click
         * listener on this holder, only clicks.
         */
        public boolean onLongClick(View view) {
            return false;
        }
        public void onClick(View view) {
            if (StationListAdapter.this.isEditing())
                return;
            // Adapter position minus the header row when it is shown: with the header, a tap on
            // adapter position 3 reports 2. The local row is not subtracted here.
            int position = getAdapterPosition();
            if (!StationListAdapter.this.isSearchActive() && StationListAdapter.this.hasLeadingRow())
                position = position - 1;
            ((SelectionListener) primaryListenerRef.get()).onSelected(position);
            ((SelectionListener) secondaryListenerRef.get()).onSelected(position);
        }
        /**
         * listener1 is the external listener and listener2 the internal one, and they are called
         * in that order.
         */
        public StationViewHolder(View itemView, SelectionListener listener1, SelectionListener listener2) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.radio_name);
            subtitleText = (TextView) itemView.findViewById(R.id.radio_status);
            logoImage = (ImageView) itemView.findViewById(R.id.imageLogo);
            logoContainer = (RelativeLayout) itemView.findViewById(R.id.imageLogoWrapper);
            topBadge = (ImageView) itemView.findViewById(R.id.imageAlbum);
            problemWarningBadge = (ImageView) itemView.findViewById(R.id.imageLive);
            temporaryWarningBadge = (ImageView) itemView.findViewById(R.id.imageStar);
            castWarningBadge = (ImageView) itemView.findViewById(R.id.imageHd);
            favoriteButton = (ImageView) itemView.findViewById(R.id.deleteButton);
            clearLocalButton = (ImageView) itemView.findViewById(R.id.clearLocalButton);
            placeholderText = (TextView) itemView.findViewById(R.id.placeholderName);
            removeButton = (ImageView) itemView.findViewById(R.id.removeButton);
            editBadge = (ImageView) itemView.findViewById(R.id.imageEdit);

            primaryListenerRef = new WeakReference(listener1);
            secondaryListenerRef = new WeakReference(listener2);

            // The item view and four text and image children share one click handler; the
            // favorite, clear and remove buttons get their own listeners in bindStationItem.
            itemView.setOnClickListener(this);
            nameText.setOnClickListener(this);
            subtitleText.setOnClickListener(this);
            logoImage.setOnClickListener(this);
            placeholderText.setOnClickListener(this);
        }
    }

    /**
     * Holder for item_radio_compact, used in GRID while not editing; unlike StationViewHolder it
     * also reports long presses.
     */
    public class CompactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public ShapeableImageView logoImage;
        public LinearLayout logoContainer;
        public TextView initialsText;
        public LinearLayout initialsContainer;
        public StationLogo boundItem = null;

        private WeakReference primaryListenerRef = null;
        private WeakReference secondaryListenerRef = null;

        public void onClick(View view) {
            if (StationListAdapter.this.isEditing())
                return;
            int position = getAdapterPosition();
            if (!StationListAdapter.this.isSearchActive() && StationListAdapter.this.hasLeadingRow())
                position = position - 1;
            ((SelectionListener) primaryListenerRef.get()).onSelected(position);
            ((SelectionListener) secondaryListenerRef.get()).onSelected(position);
        }
        /**
         * Returning true consumes the press, so Android does not also fire onClick for the same
         * touch.
         */
        public boolean onLongClick(View view) {
            if (StationListAdapter.this.isEditing())
                return false;
            int position = getAdapterPosition();
            if (!StationListAdapter.this.isSearchActive() && StationListAdapter.this.hasLeadingRow())
                position = position - 1;
            ((SelectionListener) primaryListenerRef.get()).onLongPressed(position);
            ((SelectionListener) secondaryListenerRef.get()).onLongPressed(position);
            return true;
        }

        /**
         * Like StationViewHolder, listener1 is the external listener and listener2 the internal
         * one.
         */
        public CompactViewHolder(View view, SelectionListener listener1, SelectionListener listener2) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.radioCompactName);
            logoImage = (ShapeableImageView) view.findViewById(R.id.imageCompactLogo);
            logoContainer = (LinearLayout) view.findViewById(R.id.imageCompactLogoWrapper);
            initialsText = (TextView) view.findViewById(R.id.radioCompactInitials);
            initialsContainer = (LinearLayout) view.findViewById(R.id.radioCompactInitialsWrapper);

            // Click and long-click listeners are set on every child too, and haptic feedback is
            // off. A long press anywhere in the cell reports onLongPressed without vibration.
            Iterator<View> iter = new ArrayList<View>(Arrays.asList(itemView, nameText, logoImage, logoContainer, initialsContainer, initialsText)).iterator();
            while (iter.hasNext()) {
                View item = iter.next();
                item.setOnClickListener(this);
                item.setOnLongClickListener(this);
                item.setHapticFeedbackEnabled(false);
            }

            primaryListenerRef = new WeakReference(listener1);
            secondaryListenerRef = new WeakReference(listener2);
        }
    }

    /**
     * getItemViewType returns these view types directly.
     */
    private int getStationViewType() {
        // GRID uses compact cells except while editing, when the full layout with its remove
        // button is needed; LIST_XL always uses the full type and every other option the default
        // type.
        switch (DisplayOptionManager.currentOption){
            case GRID:
                return editing ? viewTypeFull : viewTypeCompact;
            case LIST_XL:
                return viewTypeFull;
            default:
                return viewTypeDefault;
        }
    }
    /**
     * Used only for section items in compact cells, which show initials in place of a logo.
     */
    private String getInitials(StationLogo entry) {
        return Shared.getTwoFirstLetters(entry.stationName);
    }
    /**
     * Compares exact classes, so a subclass of these three types does not count as a section item.
     */
    private boolean isSectionItem(StationLogo entry) {
        return Station.class.equals(entry.getClass()) || RadioBrowserClient.CountryStation.class.equals(entry.getClass()) || RadioBrowserClient.LanguageStation.class.equals(entry.getClass());
    }
    /**
     * Sources whose rows lead to further lists; their search scans the base list, and their rows
     * hide the logo and favorite button and add no placeholder row.
     */
    private boolean isSubcategoryList() {
        return source == RadioManager.RadioCategory.SHOUTCAST || source == RadioManager.RadioCategory.COUNTRIES || source == RadioManager.RadioCategory.LANGUAGES;
    }
    private void updateShowLocal() {
        SharedPreferences preferences = Shared.preferences();
        // With a local station selected, the row shows only for NATIONAL and only if a saved name
        // exists. Otherwise it shows for NATIONAL outside GRID as a prompt row. Example: NATIONAL
        // in GRID with nothing selected gives false.
        showLocalItem = preferences.getBoolean(Shared.preferencesFavoriteLocalSelected, false) ? preferences.getString(Shared.preferencesFavoriteLocal, null) != null && source == RadioManager.RadioCategory.NATIONAL : source == RadioManager.RadioCategory.NATIONAL && DisplayOptionManager.currentOption != DisplayOptionManager.DisplayOption.GRID;
    }

    /**
     * Fills a grid cell after removing the header and local-row offsets from position; cells past
     * the list stay cleared.
     */
    private void bindCompactItem(final CompactViewHolder holder, int position) {
        ArrayList<StationLogo> stations = getCurrentList();
        StationLogo entry;

        // Holders are recycled, so visibility, colour filter and typeface are reset before this
        // row's state is applied.
        holder.nameText.setVisibility(View.VISIBLE);
        holder.logoImage.setVisibility(View.VISIBLE);
        holder.logoImage.clearColorFilter();

        holder.nameText.setTypeface(AppSettings.getInstance().getTypeface());
        holder.nameText.setTextSize(AppSettings.getInstance().getCurrentTextSize());

        if (!isSearchActive() && hasLeadingRow())
            position = position - 1;

        // The local row sits right after the header; it shows the saved name and its image, then
        // returns before any station is read.
        if (showLocalItem && position == 0 && !isSearchActive() && !hideExtras)
        {
            SharedPreferences preferences = Shared.preferences();
            String name = preferences.getBoolean(Shared.preferencesFavoriteLocalSelected, false) ? preferences.getString(Shared.preferencesFavoriteLocal, null) : null;

            if (name != null) {
                holder.nameText.setText(name);
                // The favorite marker container is hidden for the local row.
                holder.logoContainer.setVisibility(View.GONE);

                String path = Shared.pathToImageForLocal(name);
                // Loaded from the local image path, cached on disk, resized to the icon size in
                // pixels and center-cropped.
                ImageLoader.with(Shared.currentContext)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override((int) Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize()))
                        .centerCrop()
                        .into(holder.logoImage);

                return;
            }
        }

        // Example: with header and local row, adapter position 2 becomes 1 after the header and 0
        // here, the first station.
        if (showLocalItem && !isSearchActive() && !hideExtras)
            position = position - 1;

        // A position beyond the list returns with the cell left in its reset state.
        if (stations.size() < position)
            return;

        if (stations.size() > position) {
            entry = stations.get(position);
            // The holder is registered as the entry's load listener before loadInto starts filling
            // the logo.
            entry.loadListener = holder;
            entry.loadInto(holder.logoImage);
            holder.nameText.setText(entry.stationName);
            holder.boundItem = entry;
            // Section items swap the logo for an initials box, and both are set on every bind so
            // recycled cells do not keep the other state.
            holder.logoImage.setVisibility(this.isSectionItem(entry) ? View.INVISIBLE : View.VISIBLE);
            holder.initialsContainer.setVisibility(this.isSectionItem(entry) ? View.VISIBLE : View.INVISIBLE);

            if (this.isSectionItem(entry)) {
                holder.initialsText.setText(this.getInitials(entry));
            }
            // The marker shows only for favorites in lists other than FAVORITE.
            holder.logoContainer.setVisibility(entry.favorite && source != RadioManager.RadioCategory.FAVORITE ? View.VISIBLE : View.GONE);

            if (this.isSearchActive()) {
                String rawName = Shared.removeDiacriticalMarks(entry.stationName);
                // The match index is found in the lowercased, diacritic-free name and then used to
                // cut the original stationName. Example: "Rock FM" with query "ck" gives start 2
                // and end 4, so "Ro<b>ck</b> FM" is rendered in bold by Html.fromHtml. With no
                // match the plain name stays.
                int start = rawName.toLowerCase().indexOf(Shared.removeDiacriticalMarks(query).toLowerCase());
                int end;
                if (start >= 0) {
                    end = start + query.length();
                    rawName = entry.stationName.substring(0, start) + "<b>" + entry.stationName.substring(start, end) + "</b>" + entry.stationName.substring(end);
                    holder.nameText.setText(Html.fromHtml(rawName));
                }
            }

            // The playing station, matched by stationId, gets a disabled name and the accent
            // stroke. Other stations get a grey stroke that depends on the theme.
            if (RadioPlayer.getActiveInstance().currentRadio != null && entry.stationId.equals(RadioPlayer.getActiveInstance().currentRadio.stationId)) {
                holder.nameText.setEnabled(false);
                holder.logoImage.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, R.color.colorAccentDark)));
            }
            else {
                holder.nameText.setEnabled(true);
                if (AppSettings.isNightTheme()) {
                    holder.logoImage.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, R.color.extraDarkGray)));
                }
                else {
                    holder.logoImage.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, R.color.extraLightGray)));
                }
            }

            // The per-entry typeface replaces the default one set at the top of the method.
            Typeface typeFace = AppSettings.getInstance().pickTypeface(entry);
            holder.nameText.setTypeface(typeFace);
        }
        else
            holder.nameText.setVisibility(View.GONE);
    }

    /**
     * Fills a list row: it resets the recycled holder, sizes it for the current display option,
     * then draws the local row, a station, or the trailing placeholder.
     */
    private void bindStationItem(final StationViewHolder holder, int position) {
        final ArrayList<StationLogo> stations = getCurrentList();
        StationLogo entry;

        // A null list returns before any reset, so the holder keeps whatever it showed last.
        if (stations == null)
            return;

        holder.nameText.setVisibility(View.VISIBLE);
        holder.subtitleText.setVisibility(View.VISIBLE);
        holder.placeholderText.setVisibility(View.VISIBLE);
        holder.logoImage.setVisibility(View.VISIBLE);
        holder.logoContainer.setVisibility(View.VISIBLE);
        holder.favoriteButton.setVisibility(View.VISIBLE);
        holder.clearLocalButton.setVisibility(View.GONE);
        holder.topBadge.setVisibility(View.GONE);
        holder.problemWarningBadge.setVisibility(View.GONE);
        holder.temporaryWarningBadge.setVisibility(View.GONE);
        holder.castWarningBadge.setVisibility(View.GONE);
        holder.logoImage.clearColorFilter();

        // Logo and its container are sized to the option's icon size, converted from dp to pixels,
        // on every bind since options can change.
        holder.logoImage.getLayoutParams().width = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize());
        holder.logoImage.getLayoutParams().height = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize());
        holder.logoContainer.getLayoutParams().width = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize());
        holder.logoContainer.getLayoutParams().height = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize());
        holder.nameText.setTypeface(AppSettings.getInstance().getTypeface());
        holder.nameText.setTextSize(AppSettings.getInstance().getLineHeight());
        holder.editBadge.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.GONE);
        // The favorite and clear buttons are square, using the option's padding value as their
        // size.
        holder.favoriteButton.getLayoutParams().width = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());
        holder.favoriteButton.getLayoutParams().height = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());
        holder.clearLocalButton.getLayoutParams().width = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());
        holder.clearLocalButton.getLayoutParams().height = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getPadding());

        if (!isSearchActive() && hasLeadingRow())
            position = position - 1;

        // Local row; showLocalItem is only true for NATIONAL, so this block runs only in that
        // list.
        if (showLocalItem && position == 0 && !isSearchActive() && !hideExtras)
        {
            SharedPreferences preferences = Shared.preferences();

            if (this.showLocalItem) {
                // The theme-specific logo setting decides whether the logo container stays
                // visible.
                if (AppSettings.isNightTheme()) {
                    if (!AppSettings.getInstance().isShowLogosDark())
                        holder.logoContainer.setVisibility(View.GONE);
                }
                else
                {
                    if (!AppSettings.getInstance().isShowLogosLight())
                        holder.logoContainer.setVisibility(View.GONE);
                }
            }
            else
                holder.logoContainer.setVisibility(View.GONE);

            // Shown by default and hidden again once a saved name is displayed.
            holder.clearLocalButton.setVisibility(View.VISIBLE);

            if (source == RadioManager.RadioCategory.NATIONAL) {
                // With no local station selected, the row shows a fixed string resource and a
                // world icon tinted light or dark by theme.
                if (!(preferences.getBoolean(Shared.preferencesFavoriteLocalSelected, false))) {
                    holder.nameText.setText(Shared.currentContext.getString(R.string.allowForWebSwipeTitle));
                    ImageLoader.with(Shared.currentContext).loadResourceId(R.drawable.ico_world_separator).into(holder.logoImage);

                    if (AppSettings.isNightTheme()) {
                        holder.logoImage.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.lighterGray), PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.logoImage.setColorFilter(ContextCompat.getColor(Shared.currentContext, R.color.darkerGray), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    String name = preferences.getString(Shared.preferencesFavoriteLocal, null);

                    if (name != null) {
                        holder.nameText.setText(name);
                        holder.clearLocalButton.setVisibility(View.GONE);

                        String path = Shared.pathToImageForLocal(name);
                        ImageLoader.with(Shared.currentContext)
                                .load(path)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override((int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getIconSize()))
                                .into(holder.logoImage);
                    }
                }

                holder.nameText.setEnabled(true);
            }

            holder.favoriteButton.setVisibility(View.GONE);

            // Clearing saves a null local station and redraws; the next getItemCount recomputes
            // showLocalItem from the changed preferences.
            holder.clearLocalButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RadioManager.getInstance().saveFavorteLocal(null);
                    StationListAdapter.this.notifyDataSetChanged();
                }
            });

            holder.subtitleText.setVisibility(View.GONE);
            holder.placeholderText.setVisibility(View.GONE);
        }
        else {
            // Removes the local-row offset. Example: NATIONAL, header and local row shown; adapter
            // position 5 becomes 4, then 3, so the fourth station is drawn.
            if (showLocalItem && !isSearchActive() && !hideExtras)
                position = position - 1;

            // Past the list and the placeholder row, the method returns leaving the reset state.
            if (stations.size() < position)
                return;

            if (stations.size() > position) {
                entry = stations.get(position);
                holder.placeholderText.setVisibility(View.GONE);
                if (AppSettings.isNightTheme()) {
                    if (!AppSettings.getInstance().isShowLogosDark())
                        holder.logoContainer.setVisibility(View.GONE);
                }
                else
                {
                    if (!AppSettings.getInstance().isShowLogosLight())
                        holder.logoContainer.setVisibility(View.GONE);
                }

                // Station rows use logoListener, while compact cells set loadListener.
                entry.logoListener = holder;
                entry.loadInto(holder.logoImage);
                holder.nameText.setText(entry.stationName);
                holder.boundItem = entry;

                // During a search the category name is shown under the station name, since results
                // can come from several lists.
                if (isSearchActive()) {
                    holder.subtitleText.setText(entry.categoryName);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    String rawEntryName = Shared.removeDiacriticalMarks(entry.stationName);
                    int start = rawEntryName.toLowerCase().indexOf(Shared.removeDiacriticalMarks(query).toLowerCase());
                    int end;
                    if (start >= 0) {
                        end = start + query.length();
                        rawEntryName = entry.stationName.substring(0, start) + "<b>" + entry.stationName.substring(start, end) + "</b>" + entry.stationName.substring(end);
                        holder.nameText.setText(Html.fromHtml(rawEntryName));
                    }
                } else {
                    holder.subtitleText.setVisibility(View.GONE);
                }

                // && binds tighter than ||, so the button shows in every search, and outside a
                // search only when the source is not FAVORITE and extras are shown.
                if (source != RadioManager.RadioCategory.FAVORITE && !hideExtras || isSearchActive()) {
                    holder.favoriteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteButton.setVisibility(View.GONE);
                }

                // The edit badge appears only while editing the FAVORITE list outside a search.
                if (source == RadioManager.RadioCategory.FAVORITE && !hideExtras && !isSearchActive() && editing)
                    holder.editBadge.setVisibility(View.VISIBLE);

                int color = Shared.getFavoriteButtonColor(entry);
                holder.favoriteButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // Toggling retints only this button without notifying the adapter; other rows
                // change through the kFavoriteChanged receiver, if that broadcast is sent.
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        RadioManager.getInstance().toggleFavorite(entry);
                        holder.favoriteButton.setColorFilter(Shared.getFavoriteButtonColor(entry), PorterDuff.Mode.SRC_ATOP);
                    }
                });

                // Subcategory rows hide the logo and favorite button whatever was decided above.
                if (this.isSubcategoryList()) {
                    holder.logoContainer.setVisibility(View.GONE);
                    holder.favoriteButton.setVisibility(View.GONE);
                }

                // The station whose stationId matches the player's current radio gets a disabled
                // name.
                if (RadioPlayer.getActiveInstance().currentRadio != null && entry.stationId.equals(RadioPlayer.getActiveInstance().currentRadio.stationId)) {
                    holder.nameText.setEnabled(false);
                }
                else
                {
                    holder.nameText.setEnabled(true);
                }

                // All three badges were reset to GONE at the top, so only the flags of this entry
                // show.
                if (entry.hasProblemWarning() && !AppSettings.getInstance().isHideWarningProblem())
                    holder.problemWarningBadge.setVisibility(View.VISIBLE);
                if (entry.hasTemporaryWarning() && !AppSettings.getInstance().isHideWarningTemp())
                    holder.temporaryWarningBadge.setVisibility(View.VISIBLE);
                if (entry.hasCastWarning() && RadioPlayer.getActiveInstance().isCastConnected())
                    holder.castWarningBadge.setVisibility(View.VISIBLE);

                Typeface typeFace = AppSettings.getInstance().pickTypeface(entry);
                holder.nameText.setTypeface(typeFace);

                // Outside editing, or while searching, the remove button is hidden and binding
                // ends here.
                if (!StationListAdapter.this.isEditing() || isSearchActive()) {
                    holder.removeButton.setVisibility(View.GONE);
                    return;
                }

                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The index in the shown list, which may be sorted, is looked up before
                        // removal. The success callback shifts it by the leading row to reach the
                        // adapter position.
                        int index = getCurrentList().indexOf(entry);

                        // The entry may already be gone from the list by the time of the click;
                        // then nothing is done.
                        if (index < 0)
                            return;

                        Runnable success = new Runnable() {
                            public void run() {
                                // Example: with the header, list index 2 is adapter position 3.
                                int changedPosition = StationListAdapter.this.hasLeadingRow() ? index + 1 : index;
                                StationListAdapter.this.notifyItemRemoved(changedPosition);
                                // When the last favorite is removed, editing ends and
                                // kEditFavoritesChanged is broadcast with isEditing false.
                                if (RadioManager.getInstance().favoriteIds.isEmpty()) {
                                    StationListAdapter.this.setEditingMode(false);
                                    Intent intent = new Intent(Shared.kEditFavoritesChanged);
                                    intent.putExtra("isEditing", false);
                                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
                                }
                            }
                        };
                        // On failure the whole list is redrawn so rows match the data again.
                        Runnable failure = new Runnable() {
                            public void run() {
                                StationListAdapter.this.notifyDataSetChanged();
                            }
                        };

                        RadioManager.getInstance().removeFavoriteWithAlert(entry, success, failure);
                    }
                });
            }
            else {
                // The index equals the list size: this is the trailing row counted by
                // getItemCount, drawn as the placeholder only.
                holder.placeholderText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.GONE);
                holder.logoContainer.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The header row only refreshes its seek bar; position is not used.
     */
    private void bindVolumeItem(final VolumeViewHolder holder, int position) {
        holder.updateSeekBarProgress();
    }

    /**
     * Results of the last published search; null means no results, which keeps isSearchActive
     * false.
     */
    private ArrayList<StationLogo> searchResults = null;

    /**
     * Example: LOCAL with a sort value of 3 matches no inner case, falls into NATIONAL and
     * INTERNATIONAL, misses there too, and returns the favorites list. A source outside these
     * cases returns null.
     */
    private ArrayList<StationLogo> getBaseList()
    {
        switch (this.source)
        {
            // An unknown sort order falls through to the following categories
            case LOCAL:
                // Sorted copies are looked up by filter; a missing key gives null, which
                // getItemCount counts as an empty list.
                switch (AppSettings.getInstance().getStationSortOrder().value)
                {
                    case 0:
                        return RadioManager.getInstance().locals.get(filter);
                    case 1:
                        return RadioManager.getInstance().localsAscendant.get(filter);
                    case 2:
                        return RadioManager.getInstance().localsDescendant.get(filter);
                }

            case NATIONAL:
                switch (AppSettings.getInstance().getStationSortOrder().value)
                {
                    case 0:
                        return RadioManager.getInstance().nationals;
                    case 1:
                        return RadioManager.getInstance().nationalsAscendant;
                    case 2:
                        return RadioManager.getInstance().nationalsDescendant;
                }
            case INTERNATIONAL:
                switch (AppSettings.getInstance().getStationSortOrder().value)
                {
                    case 0:
                        return RadioManager.getInstance().internationals;
                    case 1:
                        return RadioManager.getInstance().internationalsAscendant;
                    case 2:
                        return RadioManager.getInstance().internationalsDescendant;
                }
            case FAVORITE:
                ArrayList<StationLogo> favorites = RadioManager.getInstance().favorites;
                // Any favorites sort value other than 1 or 2 keeps the unsorted favorites list.
                if (AppSettings.getInstance().getFavoritesSortOrder().value == 1) {
                    favorites = RadioManager.getInstance().favoritesAscendant;
                }
                else if (AppSettings.getInstance().getFavoritesSortOrder().value == 2) {
                    favorites = RadioManager.getInstance().favoritesDescendant;
                }
                return favorites;
            case FAVORITE_FREQUENT:
                return RadioManager.getInstance().frequent_favorites;
            case FAVORITE_LAST:
                return RadioManager.getInstance().last_favorites;
            case SHOUTCAST:
                return GenreManager.getInstance().getStations(filter);
            case COUNTRIES:
                return RadioBrowserClient.getInstance().getCountryStations(filter);
            case LANGUAGES:
                return RadioBrowserClient.getInstance().getLanguageStations(filter);
        }
        return null;
    }

    /**
     * Term whose results are shown; only showResults changes it.
     */
    private String query = "";
    // The newest term asked for; query and searchResults change only on the UI thread.
    private String requestedQuery = "";

    /**
     * The query parameter hides the field of the same name; callers pass the term being searched,
     * not necessarily the shown one.
     */
    private boolean matchesQuery(StationLogo stationLogo, String query)
    {
        try {
            // Matching ignores case, surrounding spaces and diacritics in the term, and is checked
            // against normalizedName, not stationName. A null query or normalizedName throws here and
            // counts as no match.
            String searchTerm = Shared.removeDiacriticalMarks(query.toLowerCase().trim());
            return (stationLogo.normalizedName.contains(searchTerm));
        }
        catch (Exception evt) {
            return false;
        }
    }

    /**
     * The header sits at adapter position 0; every mapping between adapter positions and list
     * indices adds or subtracts one when this holds outside a search.
     */
    private boolean hasLeadingRow() {
        // The header row is dropped when isHideVolumeEffective holds, when extras are hidden, or while
        // searching.
        return !AppSettings.getInstance().isHideVolumeEffective() && !hideExtras && !Shared.isSearching;
    }

    /**
     * Calls the parent first with the payloads, then dispatches on the holder's class to the
     * matching bind method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if (holder instanceof StationViewHolder) {
            this.bindStationItem((StationViewHolder)holder, position);
        }
        else if (holder instanceof VolumeViewHolder) {
            this.bindVolumeItem((VolumeViewHolder)holder, position);
        }
        else if (holder instanceof CompactViewHolder) {
            this.bindCompactItem((CompactViewHolder)holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header uses item_volume; compact cells use item_radio_compact; the default and full
        // types share item_radio_grid.
        if (viewType == viewTypeHeader)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_volume, parent, false);
            return new VolumeViewHolder(view);
        }
        else if (viewType == viewTypeCompact)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_compact, parent, false);
            return new CompactViewHolder(view, externalListener, listener);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_grid, parent, false);
            // Row height comes from the display option at creation time, so a changed option
            // affects only newly created holders.
            view.getLayoutParams().height = (int)Shared.convertDpToPixel(DisplayOptionManager.currentOption.getItemHeight());

            return new StationViewHolder(view, externalListener, listener);
        }

    }

    /**
     * Subcategory lists search their own base list; every other source searches all radios.
     */
    @Override
    public void onQueryChanged(String term) {
        if (this.isSubcategoryList())
            searchInCategory(term);
        else
            searchInRadios(term);
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isSearchActive() {
        // Needs published results and a shown term of at least two characters; a one-letter term
        // leaves it false even when results exist.
        return searchResults != null && query != null && query.length() > 1;
    }

    public StationLogo getItem(int position) {
        // Takes a list index, not an adapter position; an index out of range gives null.
        if (position < getCurrentList().size() && position >= 0)
            return this.getCurrentList().get(position);
        else
            return null;
    }

    public ArrayList<StationLogo> getCurrentList(){
        // Follows Shared.isSearching rather than isSearchActive. While a search is pending,
        // searchResults is still null, and hasLeadingRow is false during searching, so
        // getItemCount returns 0.
        if (Shared.isSearching)
            return searchResults;
        else
            return getBaseList();
    }

    @Override
    public int getItemCount() {
        // Refreshed here so that showLocalItem matches the count the RecyclerView uses for
        // binding.
        updateShowLocal();

        if (this.getCurrentList() == null)
            return hasLeadingRow() ? 1 : 0;

        int count = this.getCurrentList().size();

        // The frequent and last-played lists show at most 15 stations.
        if ((source == RadioManager.RadioCategory.FAVORITE_FREQUENT || source == RadioManager.RadioCategory.FAVORITE_LAST) && getCurrentList().size() > 15)
            count = 15;

        // Example: NATIONAL in a list option with 10 stations, header and local row gives 10 + 1 +
        // 1 + 1 = 13 rows: header at 0, local row at 1, stations at 2 to 11 and the placeholder at
        // 12.
        if (!isSearchActive() && hasLeadingRow())
            count = count + 1;

        // Adds the trailing placeholder row for non-favorite, non-subcategory sources outside
        // GRID.
        if (!hideExtras && source != RadioManager.RadioCategory.SHOUTCAST && source != RadioManager.RadioCategory.FAVORITE && source != RadioManager.RadioCategory.FAVORITE_FREQUENT && source != RadioManager.RadioCategory.FAVORITE_LAST && source != RadioManager.RadioCategory.COUNTRIES && source != RadioManager.RadioCategory.LANGUAGES && DisplayOptionManager.currentOption != DisplayOptionManager.DisplayOption.GRID)
        {
            count = count + 1;
        }

        if (showLocalItem && !isSearchActive() && !hideExtras)
            count = count + 1;

        return count;
    }

    /**
     * Maps a list index to an adapter position by adding only the header row.
     */
    public void notifyItemChangedAt(int position) {
        if (this.hasLeadingRow() && !this.isSearchActive())
            position = position + 1;
        this.notifyItemChanged(position);
    }

    public void setEditingMode(boolean val) {
        setEditingModeAndRefresh(val, true);
    }

    /**
     * With refresh false the caller must redraw, since in GRID the view type of each cell depends
     * on editing.
     */
    public void setEditingModeAndRefresh(boolean val, boolean refresh) {
        editing = val;
        if (refresh)
            this.notifyDataSetChanged();
    }

    /**
     * viewTypeCompact (GRID, not editing) creates a CompactViewHolder; viewTypeFull (GRID while
     * editing, or LIST_XL) and viewTypeDefault create a StationViewHolder; viewTypeHeader is the
     * header. Entering editing in GRID therefore switches every cell to the full layout, which has
     * the remove button.
     */
    @Override
    public int getItemViewType(int position) {
        // During a search no header is shown, so position 0 is a station too.
        if (isSearchActive())
            return getStationViewType();
        else
        {
            if (position == 0 && hasLeadingRow())
                return viewTypeHeader;
            else
                return getStationViewType();
        }
    }

    /**
     * The three receivers below listen while the list is on screen. They redraw it when data
     * loads, when styles change and when a favorite changes.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        Shared.listenWhileShown(recyclerView, xmlLoadedReceiver, new IntentFilter(Shared.kXMLLoaded));
        Shared.listenWhileShown(recyclerView, stylesReceiver, new IntentFilter(Shared.kUpdateStyles));
        Shared.listenWhileShown(recyclerView, favoriteChangedReceiver, new IntentFilter(Shared.kFavoriteChanged));
    }

    /**
     * Each receiver posts to the UI thread before notifying, since adapter changes must run on the
     * main thread.
     */
    private BroadcastReceiver xmlLoadedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StationListAdapter.this.notifyDataSetChanged();
                    android.util.Log.d("ADAPTER", "XML LOADED");
                }
            });
        }
    };

    private BroadcastReceiver stylesReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StationListAdapter.this.notifyDataSetChanged();
                    android.util.Log.d("ADAPTER", "UPDATE STYLES");
                }
            });
        }
    };

    private BroadcastReceiver favoriteChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Shared.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The FAVORITE list is not redrawn here; in that list the remove button's
                    // callbacks issue their own notifications.
                    if (StationListAdapter.this.source != RadioManager.RadioCategory.FAVORITE) {
                        StationListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * hideExtras and editing start false; source and filter are public and can be changed later,
     * followed by a redraw.
     */
    public StationListAdapter(RadioManager.RadioCategory newSource, String newFilter, SelectionListener listener) {
        super();
        source = newSource;
        filter = newFilter;
        externalListener = listener;
    }
}
