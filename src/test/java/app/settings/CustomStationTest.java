/*
 * Robolectric tests of the "Mis emisoras" screens, where saving a station first tries its stream.
 * Tests that need a stream to play call StandInServer.ensureStarted first. saveAndWait pumps the
 * main looper until the list comes back or an alert dialog appears, because the stream check
 * finishes outside the test thread. tearDown closes the settings and puts the premium state back
 * to free.
 */
package app.settings;

import static app.settings.SettingsTestSupport.click;
import static app.settings.SettingsTestSupport.idle;
import static app.settings.SettingsTestSupport.openSettings;
import static app.settings.SettingsTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.radiofm.AppProcess;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PremiumActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.StationLogo;
import com.jaldafen.radiofm.CustomRadioManager;
import com.jaldafen.radiofm.Shared;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import java.time.Duration;

import standin.StandInServer;

/** "Mis emisoras": a premium user adds, edits and deletes stations, each saved once its stream plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CustomStationTest {

    @After
    public void tearDown() {
        SettingsTestSupport.close();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    @Test
    public void addedStationAppearsInItsLists() throws Exception {
        StandInServer.ensureStarted();
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Mis emisoras");

        activity.findViewById(R.id.add_custom_radio_button).performClick();
        idle();
        // A free user's add button opens PremiumActivity instead of the editor.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        activity.findViewById(R.id.add_custom_radio_button).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.custom_station_name_input)).setText("Mi Radio");
        ((EditText) activity.findViewById(R.id.custom_station_url_input)).setText("http://streams.radio-vendor.example/stream/radiouno.wav");
        // The stream is tried first; the list comes back with the station once it plays.
        saveAndWait(activity);
        // No category was picked, and the row shows Nacionales.
        assertTrue(shows(SettingsTestSupport.row(activity, R.id.station_recycler_view, "Mi Radio"), "Nacionales"));
        boolean national = false;
        // The saved station must also appear in RadioManager's nationals, not only in the custom
        // list.
        for (StationLogo station : RadioManager.getInstance().nationals) national |= "Mi Radio".equals(station.stationName);
        assertTrue(national);
    }

    @Test
    public void editorLeavesNoReceiversBehind() {
        // Counts the local receivers held for CustomStationFragment before the editors open. An
        // equal count afterwards shows each editor releases what it registers.
        long before = AppProcess.localReceiversOf(CustomStationFragment.class);
        MainActivity activity = openSettings(true);
        click(activity, R.id.mRecyclerView, "Mis emisoras");
        // Two rounds, so a receiver left behind by each editor would change the count.
        for (String category : new String[] {"Internacionales", "Nacionales"}) {
            activity.findViewById(R.id.add_custom_radio_button).performClick();
            idle();
            // The category picker takes the editor's place and answers once it is back.
            activity.findViewById(R.id.custom_station_category_button).performClick();
            idle();
            click(activity, R.id.recycleView, category);
            assertEquals(category, ((TextView) activity.findViewById(R.id.custom_station_category)).getText().toString());
            // Back closes the editor without saving.
            activity.onBackPressed();
            idle();
        }
        assertEquals(before, AppProcess.localReceiversOf(CustomStationFragment.class));
    }

    private static void saveAndWait(MainActivity activity) throws Exception {
        activity.findViewById(R.id.custom_station_save_button).performClick();
        // At most 1000 rounds, each advancing the looper by 20 ms and sleeping 2 ms of real time,
        // which gives the background check about 2 s in all. The loop stops early when the list
        // view returns (saved) or a dialog appears (refused).
        for (int i = 0; i < 1000 && activity.findViewById(R.id.station_recycler_view) == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        // Runs whatever work is still posted after the loop ends.
        idle();
    }

    @Test
    public void stationIsTriedThenEditedWithACoverAndDeleted() throws Exception {
        StandInServer.ensureStarted();
        MainActivity activity = openSettings(true);
        click(activity, R.id.mRecyclerView, "Mis emisoras");
        activity.findViewById(R.id.add_custom_radio_button).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.custom_station_name_input)).setText("Radio Rota");
        ((EditText) activity.findViewById(R.id.custom_station_url_input)).setText("http://streams.radio-vendor.example/stream/ninguna.wav");

        // A stream that does not play is not saved.
        saveAndWait(activity);
        // The refusal is recognised by a phrase inside the dialog message.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no se puede reproducir"));
        // Reset so the next getLatestAlertDialog cannot return this old dialog.
        ShadowAlertDialog.reset();
        // Nor is a playlist whose stream does not play: its stream is tried, then the station fails.
        HttpServer playlists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        playlists.createContext("/", exchange -> {
            // The playlist body is a single line naming the stream that does not play.
            byte[] list = "http://streams.radio-vendor.example/stream/ninguna.wav\n".getBytes();
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        playlists.start();
        ((EditText) activity.findViewById(R.id.custom_station_url_input)).setText("http://127.0.0.1:" + playlists.getAddress().getPort() + "/rota.pls");
        saveAndWait(activity);
        // Stopped only after saveAndWait has returned, so the playlist was reachable throughout
        // the save.
        playlists.stop(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no se puede reproducir"));
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.custom_station_url_input)).setText("http://streams.radio-vendor.example/stream/radiouno.wav");
        // A stream that plays lets "Radio Rota" save at last.
        saveAndWait(activity);
        // Taken now so the later checks can show that editing replaces the station rather than
        // adding one.
        int before = CustomRadioManager.getInstance().radios.size();

        click(activity, R.id.station_recycler_view, "Radio Rota");
        ((EditText) activity.findViewById(R.id.custom_station_name_input)).setText("Radio Arreglada");
        // A picked image becomes the station's cover file.
        File picked = new File(activity.getCacheDir(), "portada.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the preview opens the system image picker as an activity for result.
        activity.findViewById(R.id.custom_station_preview_container).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // Delivers the picked file's URI as though the picker had returned it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        saveAndWait(activity);
        String id = null;
        for (Object radio : CustomRadioManager.getInstance().radios) {
            if ("Radio Arreglada".equals(((StationLogo) radio).stationName)) id = ((StationLogo) radio).stationId;
        }
        // The cover is expected at custom/<id>.jpg under the files directory, keyed by the station
        // id found above.
        File cover = new File(activity.getFilesDir(), "custom/" + id + ".jpg");
        assertTrue(cover.length() > 0);
        assertTrue(shows(SettingsTestSupport.row(activity, R.id.station_recycler_view, "Radio Arreglada"), "Radio Arreglada"));
        // The edit kept the station count the same.
        assertEquals(before, CustomRadioManager.getInstance().radios.size());

        click(activity, R.id.station_recycler_view, "Radio Arreglada");
        activity.findViewById(R.id.button_delete_station).performClick();
        // The delete asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before - 1, CustomRadioManager.getInstance().radios.size());
        // Deleting removes the station from the stored CustomRadios text and deletes its cover
        // file.
        assertTrue(Shared.preferences().getString("CustomRadios", "").indexOf("Radio Arreglada") < 0);
        assertFalse(cover.exists());
    }
}
