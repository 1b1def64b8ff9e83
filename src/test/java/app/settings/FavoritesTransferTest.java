/*
 * Exercises the favourites manager reached from the settings list. It covers export to an
 * encrypted zip shared through a chooser, import of that file back, export and import through a QR
 * code, bulk delete, a fill from the most played stations, and cleanup of local receivers. Tests
 * set favourites directly on the RadioManager singleton with favour, drive the screen with the
 * SettingsTestSupport helpers, and read the result back from favoriteIds. The After method closes
 * the activity and restores sort option 0, which the fill test changes to 1.
 */
package app.settings;

import static app.settings.SettingsTestSupport.click;
import static app.settings.SettingsTestSupport.idle;
import static app.settings.SettingsTestSupport.openSettings;
import static app.settings.SettingsTestSupport.row;
import static app.settings.SettingsTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import app.preferences.SortOption;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldafen.radiofm.AppProcess;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.StationLogo;
import com.jaldafen.radiofm.settings.QRExportActivity;
import com.jaldafen.radiofm.settings.QRScannerActivity;
import com.journeyapps.barcodescanner.BarcodeResult;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The favourites manager: export to a password zip or a QR code and import back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesTransferTest {

    @After
    public void tearDown() {
        SettingsTestSupport.close();
        AppSettings.getInstance().setFavoritesSortOrder(new SortOption(0));
    }

    /** The first count catalogue stations become the only favourites; their ids in order. */
    private static List<String> favour(int count) {
        // Clears every favourite first, then walks allRadios in catalogue order, toggling stations
        // on until count is reached. The !favorite check skips a station already turned on in this
        // loop, so it is never toggled back off. A catalogue with fewer stations yields a shorter
        // list, which is why callers assert the size.
        RadioManager manager = RadioManager.getInstance();
        manager.removeAllFavorites();
        for (StationLogo station : manager.allRadios) {
            if (manager.favoriteIds.size() < count && !station.favorite) manager.toggleFavorite(station);
        }
        // A copy, so later changes to favoriteIds don't alter the list the tests compare against.
        return new ArrayList<>(manager.favoriteIds);
    }

    @Test
    public void fileExportImportsBackUpToTheFreeLimit() throws Exception {
        MainActivity activity = openSettings(false);
        // Twelve favourites, two more than the free import limit asserted below.
        List<String> ids = favour(12);
        assertEquals(12, ids.size());
        click(activity, R.id.mRecyclerView, "Importar / Exportar Favoritas");

        click(activity, R.id.recycler_view, "Exportar mediante archivo");
        // The started activity is a chooser whose EXTRA_INTENT holds the share intent. Its
        // EXTRA_STREAM uri is kept so the import can be fed the same file later.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri exported = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The exported file is read straight from the cache directory: an encrypted zip whose
        // first entry is export.fav.
        ZipFile zip = new ZipFile(new File(activity.getCacheDir(), "export/Favoritas.rfe"));
        assertTrue(zip.isEncrypted());
        assertEquals("export.fav", zip.getFileHeaders().get(0).getFileName());

        // The shared file is picked again; the import replaces the favourites, ten of them for a free user.
        click(activity, R.id.recycler_view, "Importar mediante archivo");
        // The picker started for a result is answered with RESULT_OK and the exported uri, as if
        // the user chose that file.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(exported));
        idle();

        // Only the first ten ids, in export order, survive the import, and the result dialog names
        // the limit of 10.
        assertEquals(ids.subList(0, 10), RadioManager.getInstance().favoriteIds);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(result).getMessage().toString().contains("limita la importación a 10 emisoras"));

        // A picked file that can no longer be read imports nothing, and says so.
        List<String> one = favour(1);
        // Deleting the cache file leaves the old uri pointing at nothing. The favourites stay at
        // the single one set just before, and the screen shows an error.
        assertTrue(new File(activity.getCacheDir(), "export/Favoritas.rfe").delete());
        click(activity, R.id.recycler_view, "Importar mediante archivo");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(exported));
        idle();
        assertEquals(one, RadioManager.getInstance().favoriteIds);
        assertTrue(shows(activity.getWindow().getDecorView(), "Error al importar"));
    }

    @Test
    public void qrExportTextImportsBackThroughTheScanner() throws Exception {
        MainActivity activity = openSettings(false);
        List<String> ids = favour(3);
        click(activity, R.id.mRecyclerView, "Importar / Exportar Favoritas");

        click(activity, R.id.recycler_view, "Exportar mediante código QR");
        Intent export = shadowOf(activity).getNextStartedActivity();
        // The QR screen is built from the intent the manager started. The code is the ImageView
        // that is the first child of the content view.
        QRExportActivity qr = Robolectric.buildActivity(QRExportActivity.class, export).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are decoded with ZXing, so the test checks the drawn code
        // itself. The decoded text is rfe followed by the ids joined with commas, in favourite
        // order.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("rfe" + String.join(",", ids), text);

        click(activity, R.id.recycler_view, "Borrar todos los favoritos");
        // Deleting all favourites takes effect only through the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(RadioManager.getInstance().favoriteIds.isEmpty());

        click(activity, R.id.recycler_view, "Importar mediante código QR");
        // Only create runs on the scanner activity. The text read from the code is passed straight
        // to barcodeResult, after which the scanner finishes and the favourites return in their
        // old order.
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        scanner.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        idle();

        assertEquals(ids, RadioManager.getInstance().favoriteIds);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void managerLeavesNoReceiversBehind() {
        // Takes the local receiver counts of the manager's fragment, adapter and view holder
        // classes before the screen opens. The final assertion then checks that everything they
        // registered is gone once the screen is left.
        String before = receivers();
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Importar / Exportar Favoritas");
        // After a visit to another tab the manager still shows a change of import mode.
        activity.findViewById(R.id.bottombar_item_national).performClick();
        idle();
        activity.findViewById(R.id.bottombar_item_settings).performClick();
        idle();
        click(activity, R.id.recycler_view, "Al realizar una nueva importación");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shows(SettingsTestSupport.row(activity, R.id.recycler_view, "Al realizar una nueva importación"), "Preservar mis favoritos actuales"));
        // Puts removeOnImport on the shared FavoritesTransfer singleton back to true, so the
        // picker choice doesn't carry into other tests.
        FavoritesTransfer.getInstance().setRemoveOnImport(true);

        // Back leaves the manager, and the receiver counts must then match those taken before the
        // settings tab opened.
        activity.onBackPressed();
        idle();
        assertEquals(before, receivers());
    }

    private static String receivers() {
        // Joins the three counts with spaces into one string, so a single equality compares all of
        // them.
        return AppProcess.localReceiversOf(FavoritesFragment2.class) + " " + AppProcess.localReceiversOf(FavoritesOptionsAdapter.class)
                + " " + AppProcess.localReceiversOf(FavoritesViewHolder.class);
    }

    @Test
    public void optionRowsKeepNoSectionTitleAfterScrolling() {
        MainActivity activity = openSettings(false);
        favour(3);
        click(activity, R.id.mRecyclerView, "Importar / Exportar Favoritas");

        // down to the quick actions and back up: the rows' views are used again for other rows
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling 3000 px down and back moves rows off screen, so their views are bound again to
        // other positions.
        list.scrollBy(0, 3000);
        idle();
        list.scrollBy(0, -3000);
        idle();

        // Among the attached rows, any whose options_container is visible is an option row. Such a
        // row must not still show either section header text left from a row that used its view
        // before.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.options_container).getVisibility() == View.VISIBLE) {
                assertFalse(shows(row, "ACCIONES RÁPIDAS") || shows(row, "EXPORTAR / IMPORTAR FAVORITOS"));
            }
        }
    }

    @Test
    public void fillAddsTheMostPlayedStationsThatAreNotFavourites() throws Exception {
        MainActivity activity = openSettings(false);
        List<String> ids = favour(1);
        RadioManager manager = RadioManager.getInstance();
        List<String> played = new ArrayList<>();
        // Marks the first ten distinct station ids as played, in catalogue order. played may
        // include the one existing favourite.
        for (StationLogo station : manager.allRadios) {
            if (played.size() < 10 && !played.contains(station.stationId)) {
                manager.updateFrequentLastFavorites(station);
                played.add(station.stationId);
            }
        }
        // The played lists are read back from storage by a timer thread two seconds later.
        Thread.sleep(2500);
        // The favourites are shown in alphabetical order.
        AppSettings.getInstance().setFavoritesSortOrder(new SortOption(1));
        click(activity, R.id.mRecyclerView, "Importar / Exportar Favoritas");

        click(activity, R.id.recycler_view, "Rellenar favoritos");

        // Fill adds every played station that is not already a favourite. If the favourite was
        // played, that gives 1 + 9 new = 10 ids; if it wasn't, 1 + 10 = 11.
        assertEquals(10 + (played.contains(ids.get(0)) ? 0 : 1), manager.favoriteIds.size());
        assertTrue(manager.favoriteIds.containsAll(played));
        // The existing favourite stays at the front after the fill.
        assertEquals(ids.get(0), manager.favoriteIds.get(0));
        activity.findViewById(R.id.bottombar_item_favorites).performClick();
        idle();
        // row is called only to find each played station's name in the favourites tab list.
        for (String id : played) row(activity, R.id.recyclerViewList, manager.getRadioWithId(id).stationName);
    }
}
