/*
 * Checks the order in which station logos are fetched by reading the request log that
 * StandInServer keeps. StationLogo.loadBitmap tries the mirror and then the CDN, and writes the
 * result to the covers directory, from which later calls read it. The list in MainActivity tries
 * the CDN, then the mirror, and finally the station's own logo URL. The field before records the
 * log's length at setUp, or again later in a test, so requests() only sees what the current test
 * caused.
 */
package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Station logos: the cover file comes from the mirror, else the CDN, and is kept; the list falls back to the station's own URL. */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    /**
     * Index into StandInServer.received() where the current test's requests begin.
     */
    private int before;

    @Before
    public void setUp() {
        AppProcess.freshWithoutScreen();
        before = StandInServer.received().size();
    }

    /** The URLs the stand-in server was asked for that file in this test, each once, in the order first asked. */
    private List<String> requests(String file) {
        List<String> found = new ArrayList<>();
        // Holds the shared list's lock while reading it, so the sublist is not read while entries
        // are being added.
        synchronized (StandInServer.received()) {
            // A repeated line is kept once, so asking the same URL twice does not change the
            // count.
            for (String line : StandInServer.received().subList(before, StandInServer.received().size())) if (line.endsWith("/" + file) && !found.contains(line)) found.add(line);
        }
        return found;
    }

    @Test
    public void coverComesFromTheMirrorElseTheCdnAndIsKeptInTheCache() throws Exception {
        // Música Viva's logo is on the CDN only.
        StationLogo station = new StationLogo();
        station.logoPath = "https://www.radio-vendor.example/logos/musicaviva.png";
        File cached = new File(Shared.coversPath(), "musicaviva.png");
        // Removing any kept copy forces the first loadBitmap to download.
        cached.delete();

        station.loadBitmap();
        // Waits until the file has content and both hosts have been asked.
        assertTrue(AppProcess.waitFor(() -> cached.length() > 0 && requests("musicaviva.png").size() == 2, 15000));
        assertEquals(List.of("GET http://mirror.covers.example:3333/espana/musicaviva.png", "GET https://cdn.covers.example/espana/musicaviva.png"), requests("musicaviva.png"));

        // The second call is served from the kept file: the width is 96 and there are still two
        // requests.
        Bitmap logo = station.loadBitmap();
        assertEquals(96, logo.getWidth());
        assertEquals(2, requests("musicaviva.png").size());
    }

    @Test
    public void listLogoFallsBackFromCdnToMirrorToTheStationsOwnUrl() throws Exception {
        // A new process: Glide begins with empty caches.
        com.bumptech.glide.Glide.tearDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cadena Sur's logo is served only at its own <imagen> URL.
        assertTrue(AppProcess.waitFor(() -> logoOf(activity, "Cadena Sur") != null && logoOf(activity, "Cadena Sur").getDrawable() != null && requests("cadenasur.png").size() == 3, 15000));
        assertEquals(List.of("GET https://cdn.covers.example/espana/cadenasur.png", "GET http://mirror.covers.example:3333/espana/cadenasur.png", "GET https://www.radio-vendor.example/logos/cadenasur.png"), requests("cadenasur.png"));
    }

    @Test
    public void coverThatNoServerHasIsAskedForOnceAtEachAndShowsThePlaceholder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list shows Cadena Sur's logo: its requests are over.
        assertTrue(AppProcess.waitFor(() -> logoOf(activity, "Cadena Sur") != null && logoOf(activity, "Cadena Sur").getDrawable() != null, 15000));
        // Moves the baseline past the list's requests so only the player's requests are counted.
        before = StandInServer.received().size();
        // Without the kept file, loadBitmap has to ask the network again.
        new File(Shared.coversPath(), "cadenasur.png").delete();

        // The player asks for its cover (mirror, then CDN: neither has it).
        Bitmap cover = RadioManager.getInstance().getRadioWithId("cadenasur").loadBitmap();
        // A fixed 3 seconds for the background downloads to finish.
        AppProcess.waitFor(() -> false, 3000);

        // Counts every request, repeats included, and only those under the espana path, unlike
        // requests(); both being 2 shows no host was asked twice.
        int asked = 0;
        synchronized (StandInServer.received()) {
            for (String line : StandInServer.received().subList(before, StandInServer.received().size())) if (line.endsWith("/espana/cadenasur.png")) asked++;
        }
        // each download opens the URL once
        assertEquals(2, asked);
        assertEquals(2, requests("cadenasur.png").size());
        // With no server having the cover, the returned bitmap equals the bundled default
        // drawable.
        assertTrue(cover.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_station_default)));
    }

    /**
     * Finds the first RecyclerView under main_content and returns the logo ImageView of the
     * laid-out row with that name; null while the list or the row is not there yet.
     */
    private static ImageView logoOf(MainActivity activity, String name) {
        RecyclerView list = find(activity.findViewById(R.id.main_content));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.radio_name);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i).findViewById(R.id.imageLogo);
        }
        return null;
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
