/*
 * Drives MainActivity's station lists in Robolectric the way a user would: bottom-bar tabs, row
 * taps, the heart and remove buttons, searches, drag reordering and a watch request. Each test
 * starts from AppProcess.fresh(), opens the main screen and waits until the catalogue, which loads
 * on a thread of its own, has made the content visible. Because real threads run next to the
 * paused main looper, the helpers advance time in 16 ms frames (idle) or poll (waitFor) rather
 * than relying on a single idle. Lists are read through their laid-out children: list() finds the
 * visible RecyclerView, while row, names and texts match only visible text views. Purchase state
 * is process-wide and reset in tearDown.
 */
package com.jaldafen.radiofm;

import static com.jaldafen.radiofm.AppProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import app.preferences.SortOption;

import standin.StandInServer;

/** The station lists of the main screen, driven as a user does: tabs, rows, hearts, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StationListsTest {
    /**
     * Replaced by a new controller's activity after recreate, so it is always read through
     * screen.get() again.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppProcess.fresh();
        // A phone with the sound up, where the user has let the app notify and run in the background.
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Half of the maximum music volume; flag 0 changes it without showing any volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        AppProcess.allowNotificationsAndBackground();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        waitForCatalogue();
        // A further second of frames after the catalogue is in, so the list has finished its
        // layout before the first assertion.
        idle(1000);
    }

    /** The catalogue loads on a thread of its own; the screen shows its lists once it is in. */
    private void waitForCatalogue() throws InterruptedException {
        // content_layout becoming visible marks the catalogue as loaded; after 10 s the test fails
        // instead of hanging.
        assertTrue(waitFor(() -> activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE, 10000));
    }

    @After
    public void tearDown() {
        // Destroying the screen unregisters its receivers, so none reach the next test's process
        // state.
        screen.pause().stop().destroy();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    @Test
    public void nationalListShowsTheCatalogueWithItsBadges() throws Exception {
        // The first row is the local-station row, labelled with allowForWebSwipeTitle, followed by
        // the catalogue in its own order.
        assertEquals(Arrays.asList(activity.getString(R.string.allowForWebSwipeTitle), "Radio Uno", "Onda Central", "Cadena Sur", "Música Viva", "Clásica 24"), names(list()));
        assertEquals(View.VISIBLE, row(list(), "Música Viva").findViewById(R.id.imageLive).getVisibility());
        assertEquals(View.VISIBLE, row(list(), "Clásica 24").findViewById(R.id.imageStar).getVisibility());
        // Logos arrive asynchronously, so the check polls until the image view holds a drawable.
        assertTrue(waitFor(() -> ((ImageView) row(list(), "Radio Uno").findViewById(R.id.imageLogo)).getDrawable() != null, 10000));
    }

    @Test
    public void premiumUserSwitchesTheListToGridAndBack() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // The option applies to the list already showing, and half a second of frames lets it lay
        // itself out again.
        DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.GRID);
        idle(500);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // Grid cells show their name in radioCompactName, not radio_name, so names() would find
        // none here; the grid also has no local-station row.
        assertEquals(Arrays.asList("Radio Uno", "Onda Central", "Cadena Sur", "Música Viva", "Clásica 24"), texts(list(), R.id.radioCompactName));

        DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.LIST_XL);
        idle(500);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        // 100 dp in pixels, with a tolerance of one pixel for rounding.
        assertEquals(Shared.convertDpToPixel(100), row(list(), "Radio Uno").getLayoutParams().height, 1);
    }

    @Test
    public void aLongPressInTheGridDuringASearchTogglesThePressedStation() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        // Sevilla is picked as the local province first, so the grid searched below is built from
        // a state that has one.
        row(list(), activity.getString(R.string.allowForWebSwipeTitle)).performClick();
        idle(500);
        row(list(), "Sevilla").performClick();
        idle(500);
        DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.GRID);
        idle(500);
        search("onda");

        View first = list().getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.radioCompactName)).getText().toString();
        // The first cell of the grid filtered by the search; a long press on it must add exactly
        // that station to favourites.
        first.performLongClick();
        assertEquals(Arrays.asList(name), RadioManager.getInstance().favorites.stream().map(s -> s.stationName).collect(Collectors.toList()));
    }

    @Test
    public void listsLeftBehindAndARecreatedScreenKeepNoReceivers() throws Exception {
        // Every class whose local receivers are counted; a registration leaked by any of them
        // would change its count.
        Class<?>[] owners = {MainActivity.class, FavoritesFragment.class, EmptyStateFragment.class, RemoteStationFragment.class,
                StationListAdapter.class, ResumeAwareAdapter.class, VolumeViewHolder.class, StationListFragment.class, StationListFragment3.class, CountryListFragment.class};
        tab(R.id.bottombar_item_favorites);
        // Baseline taken on the favourites tab, the tab the test returns to before comparing.
        List<Long> before = receivers(owners);

        // Each kind of list is opened and left again: a province, the genres, and the countries,
        // which are premium-only.
        tab(R.id.bottombar_item_local);
        row(list(), "Madrid").performClick();
        idle(500);
        activity.onBackPressed();
        idle(500);
        tab(R.id.bottombar_item_other);
        activity.findViewById(R.id.buttonCategoryNational).performClick();
        assertTrue(waitFor(() -> list() != null && !texts(list(), R.id.primary_text).isEmpty(), 10000));
        activity.onBackPressed();
        idle(500);
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        activity.findViewById(R.id.buttonCategoryRegional).performClick();
        assertTrue(waitFor(() -> list() != null && !texts(list(), R.id.primary_text).isEmpty(), 10000));
        activity.onBackPressed();
        idle(500);
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
        tab(R.id.bottombar_item_favorites);
        // Made again, as a rotation does.
        screen.recreate();
        activity = screen.get();
        waitForCatalogue();
        // The recreated screen builds its own fragments, so the favourites tab is opened again
        // before counting.
        tab(R.id.bottombar_item_favorites);

        // Compared class by class: the recreated screen must hold exactly as many receivers as the
        // first one did.
        assertEquals(before, receivers(owners));
    }

    private static List<Long> receivers(Class<?>... owners) {
        // One count per class, in the order given, so two lists from this helper compare position
        // by position.
        return Arrays.stream(owners).map(AppProcess::localReceiversOf).collect(Collectors.toList());
    }

    @Test
    public void stationTappedInAListPlaysAndAStationWithAWarningAsksFirst() throws Exception {
        RadioPlayer player = RadioPlayer.getActiveInstance();
        row(list(), "Radio Uno").performClick();
        // A plain station starts playing as soon as it is tapped.
        assertEquals("radiouno", player.currentRadio.stationId);
        idle(300);

        row(list(), "Música Viva").performClick();
        // This station first shows a warning, and the player stays on the previous station until
        // it is answered.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("radiouno", player.currentRadio.stationId);
        // The negative button plays the station and also stores that the warning is not shown
        // again, as the preference check below proves.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertEquals("musicaviva", player.currentRadio.stationId);
        assertFalse(Shared.preferences().getBoolean(Shared.preferencesShowProblemAlert, true));

        row(list(), "Radio Uno").performClick();
        idle(300);
        // The second time round the station plays directly, with no dialog.
        row(list(), "Música Viva").performClick();
        assertEquals("musicaviva", player.currentRadio.stationId);
    }

    @Test
    public void internationalListShowsItsStations() throws Exception {
        tab(R.id.bottombar_item_other);
        assertEquals(Arrays.asList("World One", "Euro Jazz", "Atlantic Pop"), names(list()));
    }

    @Test
    public void provinceOpensItsStationsAndAFavouriteProvinceGoesFirst() throws Exception {
        tab(R.id.bottombar_item_local);
        assertEquals(Arrays.asList("A Coruña", "Madrid", "Sevilla"), texts(list(), R.id.txtName));

        // imgEdit on a province row marks it as the favourite province, which moves it to the top
        // of the list.
        row(list(), "Sevilla").findViewById(R.id.imgEdit).performClick();
        idle(300);
        assertEquals(Arrays.asList("Sevilla", "A Coruña", "Madrid"), texts(list(), R.id.txtName));

        row(list(), "Madrid").performClick();
        idle(500);
        assertEquals(Arrays.asList("Radio Capital", "Onda Madrid"), names(list()));
    }

    @Test
    public void myLocalRowPicksAProvinceAndThenShowsIt() throws Exception {
        row(list(), activity.getString(R.string.allowForWebSwipeTitle)).performClick();
        idle(500);
        row(list(), "Sevilla").performClick();
        idle(500);

        // The choice is stored as the favourite local province, and the local-station row then
        // shows its name.
        assertEquals("Sevilla", Shared.preferences().getString(Shared.preferencesFavoriteLocal, null));
        assertEquals("Sevilla", names(list()).get(0));
    }

    @Test
    public void favouritesAreAddedReorderedAndRemoved() throws Exception {
        // deleteButton on a national row adds the station to favourites, in the order tapped, as
        // the favourites tab below shows.
        row(list(), "Radio Uno").findViewById(R.id.deleteButton).performClick();
        row(list(), "Cadena Sur").findViewById(R.id.deleteButton).performClick();
        row(list(), "Clásica 24").findViewById(R.id.deleteButton).performClick();
        tab(R.id.bottombar_item_favorites);
        assertEquals(Arrays.asList("Radio Uno", "Cadena Sur", "Clásica 24"), names(list()));

        // The broadcast switches the favourites list into edit mode, which attaches its drag
        // support.
        Intent edit = new Intent(Shared.kEditFavoritesChanged).putExtra("isEditing", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(edit);
        idle(500);
        RecyclerView list = list();
        RemoteStationFragment favourites = (RemoteStationFragment) ((FavoritesFragment) Shared.favoritesFragmentsController.getRoot()).getCurrentFragment();
        // The ItemTouchHelper's callback is held in the private field mCallback; calling its
        // onMove directly stands in for a drag gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(favourites.touchHelper)).onMove(list,
                list.getChildViewHolder(row(list, "Radio Uno")), list.getChildViewHolder(row(list, "Clásica 24")));
        // Worked: [radiouno, cadenasur, clasica24] with Radio Uno moved onto Clásica 24's place
        // gives [cadenasur, clasica24, radiouno].
        assertEquals(Arrays.asList("cadenasur", "clasica24", "radiouno"), RadioManager.getInstance().favoriteIds);

        row(list(), "Cadena Sur").findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Arrays.asList("clasica24", "radiouno"), RadioManager.getInstance().favoriteIds);
        assertEquals(Arrays.asList("Clásica 24", "Radio Uno"), names(list()));

        // Sorted Z to A, the removed row is the one shown.
        AppSettings.getInstance().setFavoritesSortOrder(new SortOption(2));
        idle(500);
        assertEquals(Arrays.asList("Radio Uno", "Clásica 24"), names(list()));
        row(list(), "Clásica 24").findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Sort option 0 is set again before the last check, so later reads do not depend on the
        // reversed order.
        AppSettings.getInstance().setFavoritesSortOrder(new SortOption(0));
        assertEquals(Arrays.asList("Radio Uno"), names(list()));
    }

    @Test
    public void playedStationsShowUnderLastPlayedAndFrequent() throws Exception {
        // What the player records for each station it starts, a moment apart as a user picks them: Onda Central
        // twice, then Radio Uno once.
        for (String id : new String[] {"ondacentral", "ondacentral", "radiouno"}) {
            // Called directly, as the player does for each station it starts.
            RadioManager.getInstance().updateFrequentLastFavorites(RadioManager.getInstance().getRadioWithId(id));
            // Spaced 300 ms apart so that each play carries a distinct time and the last-played
            // order is well defined.
            Thread.sleep(300);
        }
        // The frequent list is reloaded from storage 2 s later on a timer.
        Thread.sleep(3000);
        tab(R.id.bottombar_item_favorites);
        // Edit mode asked on the empty list of favourites ends when another list is picked.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Shared.kEditFavoritesChanged).putExtra("isEditing", true));
        idle(300);

        activity.findViewById(R.id.rbLastPlayed).performClick();
        // Choosing another list ends the edit mode turned on above.
        assertFalse(FavoritesFragment.isEditing);
        idle(500);
        // Last played lists the newest first; frequent lists by count, and Onda Central, played
        // twice, beats Radio Uno's once.
        assertEquals(Arrays.asList("Radio Uno", "Onda Central"), names(list()));
        activity.findViewById(R.id.rbFrequent).performClick();
        idle(500);
        assertEquals(Arrays.asList("Onda Central", "Radio Uno"), names(list()));
    }

    @Test
    public void searchNarrowsTheListAsTheTermGrows() throws Exception {
        search("o");
        // A one-letter term shows no rows at all, although many station names contain it.
        assertEquals(0, list().getAdapter().getItemCount());

        search("on");
        // Two letters match anywhere in a name, in every list, as World One shows; sets ignore the
        // order of the rows.
        assertEquals(new TreeSet<>(Arrays.asList("Onda Central", "Onda Madrid", "Onda Atlántica", "World One")), new TreeSet<>(names(list())));

        search("onda");
        assertEquals(new TreeSet<>(Arrays.asList("Onda Central", "Onda Madrid", "Onda Atlántica")), new TreeSet<>(names(list())));
    }

    @Test
    public void genresComeFromShoutcastAndAGenresStationsPlayThroughTheTuneIn() throws Exception {
        tab(R.id.bottombar_item_other);
        activity.findViewById(R.id.buttonCategoryNational).performClick();
        assertTrue(waitFor(() -> list() != null && !texts(list(), R.id.primary_text).isEmpty(), 10000));
        // The genres keep the order they are served in, not an alphabetical one.
        assertEquals(Arrays.asList("Blues", "Jazz", "Pop", "Rock", "Easy Listening"), texts(list(), R.id.primary_text));

        // remove_action on a genre row moves that genre to the top.
        row(list(), "Rock").findViewById(R.id.remove_action).performClick();
        idle(300);
        assertEquals("Rock", texts(list(), R.id.primary_text).get(0));

        row(list(), "Jazz").performClick();
        assertTrue(waitFor(() -> names(list()).size() == 2, 10000));
        assertEquals(Arrays.asList("Late Night Jazz", "Smooth Jazz Cafe"), names(list()));

        row(list(), "Late Night Jazz").performClick();
        RadioPlayer player = RadioPlayer.getActiveInstance();
        // A genre station plays through the tunein .pls address built from the station's id.
        assertEquals("http://yp.shoutcast.com/sbin/tunein-station.pls?id=102", player.currentRadio.streamUrl);
        // The player actually requests that address, as the log kept by StandInServer shows.
        assertTrue(waitFor(() -> StandInServer.received().contains("GET http://yp.shoutcast.com/sbin/tunein-station.pls?id=102"), 10000));
    }

    @Test
    public void countriesNeedPremiumAndThenListTheirStations() throws Exception {
        tab(R.id.bottombar_item_other);
        activity.findViewById(R.id.buttonCategoryRegional).performClick();
        idle(300);
        // A free user tapping countries is sent to the premium screen instead.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        activity.findViewById(R.id.buttonCategoryRegional).performClick();
        assertTrue(waitFor(() -> list() != null && !texts(list(), R.id.primary_text).isEmpty(), 10000));
        assertEquals(Arrays.asList("Alemania", "Argentina", "España", "Estados Unidos", "Francia", "México", "Portugal", "Reino Unido"),
                texts(list(), R.id.primary_text));

        // As with genres, remove_action moves the country to the top.
        row(list(), "Portugal").findViewById(R.id.remove_action).performClick();
        idle(300);
        assertEquals("Portugal", texts(list(), R.id.primary_text).get(0));

        row(list(), "España").performClick();
        assertTrue(waitFor(() -> !names(list()).isEmpty(), 10000));
        assertEquals(Arrays.asList("Radio Ejemplo Madrid", "Costa Brava FM", "Ràdio Mediterrània"), names(list()));
    }

    @Test
    public void languagesListTheNamedOnesAndTheirStations() throws Exception {
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        tab(R.id.bottombar_item_other);
        activity.findViewById(R.id.buttonCategoryLocal).performClick();
        assertTrue(waitFor(() -> list() != null && !texts(list(), R.id.primary_text).isEmpty(), 10000));
        assertEquals(Arrays.asList("Alemán", "Catalán", "Español", "Francés", "Inglés", "Portugués"), texts(list(), R.id.primary_text));

        row(list(), "Catalán").performClick();
        assertTrue(waitFor(() -> !names(list()).isEmpty(), 10000));
        assertEquals(Arrays.asList("Ràdio Mediterrània"), names(list()));
    }

    @Test
    public void watchAsksForTheFavouritesAndGetsThem() throws Exception {
        row(list(), "Radio Uno").findViewById(R.id.deleteButton).performClick();
        row(list(), "Clásica 24").findViewById(R.id.deleteButton).performClick();
        List<String> replies = new ArrayList<>();
        // The watch link: replies arrive on the path radio_favorites as UTF-8 text.
        MessageClient link = Wearable.getMessageClient(activity);
        link.addListener(event -> {
            if (event.getPath().equals("radio_favorites")) replies.add(new String(event.getData(), StandardCharsets.UTF_8));
        });

        // A request with an empty payload; the answer is the favourite ids joined by commas, in
        // favourite order.
        link.sendMessage("watch", "get_radio_favorites", new byte[0]);
        idle(300);

        assertEquals(Arrays.asList("radiouno,clasica24"), replies);
    }

    @Test
    public void searchInTheProvinceListKeepsTheMatchingProvinces() throws Exception {
        tab(R.id.bottombar_item_local);
        // Twenty quick rounds of clearing and typing start many overlapping searches, and the last
        // one must still win.
        for (int i = 0; i < 20; i++) {
            search("");
            search("sev");
        }
        // Leading spaces and capitals still match Sevilla, so the term is compared trimmed and
        // without regard to case.
        search("  SEVI");

        assertEquals(Arrays.asList("Sevilla"), texts(list(), R.id.txtName));
    }

    /** Types a search term as a user does: the screen is laid out frame by frame while its search thread runs. */
    private void search(String term) throws InterruptedException {
        SearchView search = activity.findViewById(R.id.action_search);
        search.setIconified(false);
        search.requestFocus();
        // false sets the query without submitting it, so the text-change path runs, as it does
        // while typing.
        search.setQuery(term, false);
        idle(100);
        // The search runs on loadThread; joining it for up to 5 s makes sure the results are in
        // before the final frames lay them out.
        if (activity.loadThread != null) activity.loadThread.join(5000);
        idle(400);
    }

    private void tab(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(500);
    }

    private RecyclerView list() {
        // Null when no RecyclerView is visible yet, which is why waiting checks test list() !=
        // null first.
        return find(activity.findViewById(R.id.main_content), RecyclerView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A hidden subtree is skipped entirely, so a list left behind in an invisible fragment is
        // never the one found.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> names(RecyclerView list) {
        return texts(list, R.id.radio_name);
    }

    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only children currently laid out are read, so rows scrolled out of view are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text view ids of station rows, province rows and category rows, tried in that
            // order.
            for (int id : new int[] {R.id.radio_name, R.id.txtName, R.id.primary_text}) {
                TextView name = list.getChildAt(i).findViewById(id);
                if (name != null && name.getVisibility() == View.VISIBLE && text.equals(name.getText().toString())) return list.getChildAt(i);
            }
        }
        // The failure message lists the station names present, to show what the list held instead.
        throw new AssertionError("no row " + text + " in " + names(list));
    }

    private static void idle(long millis) throws InterruptedException {
        // Worked: idle(500) runs t = 0, 16 … 496, 32 frames and 512 ms of looper time; the 1 ms
        // sleeps let the real background threads move on between frames.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(1);
        }
    }
}
