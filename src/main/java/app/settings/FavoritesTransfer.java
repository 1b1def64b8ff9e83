/*
 * Moves the favourite station list in and out of the app as a text payload: the header followed by
 * comma-separated station ids. Export either writes it to a file, zips it with AES under a
 * password and shares it through a chooser, or passes it to QRExportActivity when it fits
 * maxQrLength. importFile unzips with the same password into the cache directory and hands the
 * text to importFromText, which checks the header, optionally clears current favourites, removes
 * duplicates, applies the free-tier limit and reports counts. After each change the singleton
 * rebuilds FavoritesMenuModel and broadcasts so the menu redraws. All work goes through
 * Shared.currentContext and Shared.currentActivity, which must be set whenever these methods run.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.NumberPicker;

import androidx.core.content.FileProvider;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import callbacks.DialogCallback;
import dialogs.MessageDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.StationLogo;
import com.jaldafen.radiofm.settings.QRExportActivity;
import com.jaldafen.radiofm.settings.QRScannerActivity;
import com.tapadoo.alerter.Alerter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesTransfer {

    private static final FavoritesTransfer INSTANCE = new FavoritesTransfer();
    /**
     * Import mode: when true, current favourites are cleared before importing. Loaded from
     * preferences in the constructor, defaulting to true.
     */
    private boolean removeFavoritesOnImport = true;
    private final String removeFavoritesKey = "removeFavoriteWhenImport";
    /**
     * Payload prefix. importFromText rejects text that does not start with it and strips three
     * characters, the header's length.
     */
    private String header = "rfe";
    private String exportFileName = "export.fav";
    /**
     * Longest payload buildFavoritesPayload returns when checkLimit is true.
     */
    private int maxQrLength = 4296;
    private char[] password = "ZIP_PASSWORD_PLACEHOLDER".toCharArray();
    /**
     * Name of the zip shared on export: "Favoritas." followed by the header.
     */
    private String zipEntryName;
    private final String removeOptionLabel = "Eliminar mis favoritos actuales";
    private final String preserveOptionLabel = "Preservar mis favoritos actuales";
    public FavoritesTransfer(){
        loadPreferences();
        header = "rfe";
        zipEntryName =  "Favoritas." + header;
    }
    public static int fileRequestCode = 101;
    /**
     * Lines are joined with no separator, so line breaks are dropped; a payload written on one
     * line reads back unchanged.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
    /**
     * Adds file to output as an AES-encrypted entry keyed by password, the same one importFile
     * uses; a ZipException is rethrown unchecked.
     */
    private void packZip(File output, File file) {
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            new ZipFile(output, password)
                    .addFile(file, parameters);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The payload built so far, and how many ids did not fit in it.
     */
    private class PayloadResult{
        public PayloadResult(String p, int i){
            payload = p;
            overflowCount = i;
        }
        String payload;
        int overflowCount;
    }
    /**
     * Joins the header and ids with commas, the first id without one: header "rfe" and ids "a",
     * "b" give "rfea,b". With checkLimit it stops before the first piece that would go past
     * maxQrLength.
     */
    private PayloadResult buildFavoritesPayload(boolean checkLimit){
        String favoritesPayloadData = header;
        String commaDataPiece;
        for (int i = 0; i < RadioManager.getInstance().favoriteIds.size(); i++){
            final String favoriteId = RadioManager.getInstance().favoriteIds.get(i);
            commaDataPiece = i > 0 ? "" + "," : "";
            commaDataPiece += favoriteId;
            // Example: at 4290 characters a next piece ",123456" makes 4297, over 4296, so it
            // returns with overflowCount = size - i, counting this id and all later ones.
            if(checkLimit && maxQrLength < favoritesPayloadData.length() + commaDataPiece.length()){
                final PayloadResult result = new PayloadResult(favoritesPayloadData, RadioManager.getInstance().favoriteIds.size() - i);
                return result;
            }
            favoritesPayloadData += commaDataPiece;
        }

        return new PayloadResult(favoritesPayloadData, 0);
    }
    public static FavoritesTransfer getInstance(){
        return INSTANCE;
    }
    public static String readFileText(String path) throws IOException {
        File file = new File(path);
        FileInputStream inputStream = new FileInputStream(file);
        String content = readStream(inputStream);
        inputStream.close();
        return content;
    }
    private void loadPreferences(){
        removeFavoritesOnImport = Shared.preferences().
                getBoolean(removeFavoritesKey, true);
    }
    /**
     * Keeps the first occurrence of each element, in the original order, comparing with equals;
     * the cost grows with the square of the list size.
     */
    private List removeDuplicates(List inputList) {
        ArrayList finalList = new ArrayList();
        for (int i = 0; i < inputList.size(); i++) {
            boolean isAlreadyPresent = false;
            for (int j = 0; j < finalList.size(); j++) {
                if (inputList.get(i).equals(finalList.get(j))) {
                    isAlreadyPresent = true;
                    break;
                }
            }
            if (!isAlreadyPresent) {
                finalList.add(inputList.get(i));
            }
        }
        return finalList;
    }
    /**
     * Shares through FileProvider with authority packageName + ".provider", granting read access
     * to the receiving app; the MIME type comes from the content resolver.
     */
    private void shareFile(File exportFile){
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        Uri contentUri = FileProvider.getUriForFile(Shared.currentContext,
                Shared.currentContext.getPackageName() + ".provider", exportFile);
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, Shared.currentContext.getContentResolver().getType(contentUri));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        Shared.currentActivity.startActivity(Intent.createChooser(intent, "Exportar archivo"));
    }
    /**
     * Refreshes only when MainActivity is current; from any other activity neither the favourites
     * screen nor the menu model is refreshed here.
     */
    private void notifyMainActivity(){
        // Check if the current activity is the MainActivity class
        if (Shared.currentActivity.getClass() == MainActivity.class) {
            MainActivity mainActivity =
                    (MainActivity) Shared.currentActivity;
            mainActivity.refreshFavorites();
            refreshFavoritesManager();
        }
    }
    /**
     * Writes the payload to cache/export/export.fav, zips it to cache/export/ under zipEntryName,
     * then shares the zip. An IOException is only logged, while a zip failure throws through
     * packZip. The folder's mkdir result is ignored because it may already exist.
     */
    private void writeExportFile(String output){
        try {
            File cache = Shared.currentContext.getCacheDir();
            File exportFolder = new File(cache, "export");
            exportFolder.mkdir();
            File exportFile = new File(exportFolder, exportFileName);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(exportFile));
            outputStreamWriter.write(output);
            outputStreamWriter.close();
            File zippedRfe = new File(exportFolder, zipEntryName);
            packZip(zippedRfe, exportFile);
            shareFile(zippedRfe);

        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Asks for confirmation before removeAllFavorites; after confirming, the menu rebuild drops
     * the quick action that needs favourites.
     */
    public void showClearFavoritesDialog(){
        MessageDialog msg = new MessageDialog(Shared.currentActivity, "Borrar favoritos",
                "¿Deseas borrar todas tus emisoras favoritas? Una vez eliminadas, si no las has exportado, no las podrás restaurar");
        msg.setButtons("Borrar favoritos", new DialogCallback() {
            @Override
            public void onClick() {
                RadioManager.getInstance().removeAllFavorites();
                refreshFavoritesManager();
                Alerter.create(Shared.currentActivity)
                        .setTitle("Favoritos eliminados")
                        .setIcon(R.drawable.ic_message_info)
                        .show();
            }
        }, "Cancelar", new DialogCallback() {
            @Override
            public void onClick() {

            }
        }, null, null);
    }
    public void exportAllFavorites(){
       // No limit, so the whole list is exported whatever its length.
       String fav = buildFavoritesPayload(false).payload;
       writeExportFile(fav);
    }
    public void exportAsQr(){
        PayloadResult payloadResult = buildFavoritesPayload(true);
        // An overflow offers a full file export instead; otherwise the payload is sent to
        // QRExportActivity under the extra "string".
        if (payloadResult.overflowCount > 0){
            MessageDialog msg = new MessageDialog(Shared.currentContext, "Advertencia",
                    "Tu lista de favoritos supera el límite para la exportación mediante código QR");
            msg.setButtons("Exportar archivo", new DialogCallback() {
                @Override
                public void onClick() {
                    exportAllFavorites();
                }
            }, "Cancelar", new DialogCallback() {
                @Override
                public void onClick() {

                }
            }, null, null);
        }else{
            Intent intent = new Intent(Shared.currentContext, QRExportActivity.class);
            intent.putExtra("string", payloadResult.payload);
            Shared.currentActivity.startActivity(intent);
        }

    }
    public  void addFrequentFavorites(){
        // Needs at least 10 frequent favourites, like the menu, and appends only stations that are
        // not already favourites.
        if (RadioManager.getInstance().frequent_favorites.size() < 10){
            return;
        }
        ArrayList<StationLogo> logos = new ArrayList();
        for(StationLogo logo : RadioManager.getInstance().frequent_favorites){
            if (!logo.favorite){
                logos.add(logo);
            }
        }
        RadioManager.getInstance().appendFavorites(logos);

        Alerter.create(Shared.currentActivity)
                .setTitle("Añadidas a favoritas")
                .setIcon(R.drawable.ic_message_info)
                .show();
        notifyMainActivity();
    }
    public void pickImportFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        Intent chooser = Intent.createChooser(intent, "Selecciona un fichero");
        // The picked file comes back to the current activity's onActivityResult under
        // fileRequestCode, and is handled there.
        Shared.currentActivity.startActivityForResult(chooser, fileRequestCode);

    }
    public void scanQrCode(){
        Intent intent = new Intent(Shared.currentContext, QRScannerActivity.class);
        Shared.currentActivity.startActivity(intent);
    }
    public String getRemoveOptionLabel(){
        return removeFavoritesOnImport ? removeOptionLabel : preserveOptionLabel;
    }
    /**
     * extractAll writes into the root of the cache directory, and the entry read back must be
     * named export.fav, as writeExportFile writes it. Any failure, such as a wrong password or a
     * missing entry, is rethrown as RuntimeException.
     */
    public void importFile(File importedFile){
        try {
            ZipFile encryptedZipFile = new ZipFile(importedFile, password);
            encryptedZipFile.extractAll(Shared.currentContext.getCacheDir().getPath());
            File inputFile = new File(Shared.currentContext.getCacheDir(), exportFileName);
            String inputContent = readFileText(inputFile.getPath());
            importFromText(inputContent);
        }catch (ZipException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private class ImportResult{
        public ImportResult(int i, int s, boolean _limited){importedCount = i; skippedCount = s; limited = _limited;}
        public int importedCount = 0;
        public int skippedCount = 0;
        public boolean limited = false;
    }

    /**
     * Text without the header changes nothing and reports no changes. With removeFavoritesOnImport
     * set, the current favourites are cleared before any id is checked.
     */
    public void importFromText(String input){
        if (!input.startsWith(header)){
            showImportResult(new ImportResult(0, 0, false));
            return;
        }
        if (removeFavoritesOnImport){
            RadioManager.getInstance().removeAllFavorites();
        }
        // Drops the header, splits on commas and removes duplicates: "rfea,b,a" gives [a, b].
        List l = removeDuplicates(Arrays.asList(input.substring(3).split(",")));
        boolean limitReached = false;
        ArrayList<StationLogo> stationsToAdd = new ArrayList<>();
        // Free users get 10; premium users get the count of unique ids, so the limit can never
        // trigger for them.
        int maxAllowed = PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM ? 10 : l.size();
        for (Object radioId : l){
            StationLogo s = RadioManager.getInstance().getRadioWithId((String)radioId);
            // Unknown ids and stations that are already favourites are skipped.
            if (s != null && !s.favorite){
                stationsToAdd.add(s);
            }
            // The 11th new station for a free user trips this: it is removed and the loop stops,
            // so exactly 10 are appended and the remaining ids are never examined.
            if (stationsToAdd.size() > maxAllowed){
                stationsToAdd.remove(stationsToAdd.size() - 1);
                limitReached = true;
                break;
            }
        }
        RadioManager.getInstance().appendFavorites(stationsToAdd);
        // skippedCount is unique ids minus added, so it counts unknown ids, stations already in
        // favourites and ids left unexamined after the limit.
        showImportResult(new ImportResult(stationsToAdd.size(),
                        l.size() - stationsToAdd.size(), limitReached));
        notifyMainActivity();
    }
    public void setRemoveOnImport(boolean remove){
        removeFavoritesOnImport = remove;
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean(removeFavoritesKey, remove);
        // commit writes synchronously, so the saved mode holds even if the process ends right
        // after.
        editor.commit();
    }

    /**
     * With nothing imported the title reports no changes and the body stays null. When limited,
     * the main button broadcasts kShowPremium and a second close button is added.
     */
    public void showImportResult(ImportResult result){
        String msgBody = null;
        String title = "No se han realizado cambios";
        if (result.importedCount > 0){
            msgBody = result.importedCount + (result.importedCount > 1 ? " emisoras importadas" : " emisora importada");
            msgBody += result.skippedCount > 0 ? "\n" + result.skippedCount + " " +
                    (result.skippedCount > 1 ? "emisoras omitidas" : "emisora omitida") : "";
            if (result.limited){
                msgBody += "\n\nAviso: la versión gratuita limita la importación a 10 emisoras, " +
                        "hazte PREMIUM para poder importar sin límites.";
            }
            title = "Completado";
        }

        MessageDialog msg = new MessageDialog(Shared.currentActivity, title, msgBody);
        msg.setButtons(result.limited ? "DESBLOQUEAR LÍMITE" : "CERRAR", new DialogCallback() {
            @Override
            public void onClick() {
                if (result.limited){
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(
                            new Intent(Shared.kShowPremium)
                    );
                }

            }
        }, result.limited ? "CERRAR" : null, result.limited ? new DialogCallback() {
            @Override
            public void onClick() {

            }
        } : null, null, null);

    }
    /**
     * Picker index 0 means remove and 1 means preserve, matching setRemoveOnImport(value == 0);
     * the broadcast afterwards lets the menu redraw.
     */
    public void showImportModeDialog(){
        final NumberPicker picker = new NumberPicker(Shared.currentContext);
        int minValue = 0;  // Initialize min value
        int maxValue = 1;  // Initialize max value

        final String[] displayedValues = {removeOptionLabel,
                preserveOptionLabel};
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setDisplayedValues(displayedValues);
        picker.setValue(removeFavoritesOnImport ? 0 : 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(Shared.currentActivity);

        builder.setView(picker);
        builder.setTitle("Tipo");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = picker.getValue();
                setRemoveOnImport(value == 0);
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(
                        new Intent(Shared.kFavoritesImportChanged)
                );
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The dialog created here is discarded; show builds and shows a dialog of its own.
        builder.create();
        builder.show();
    }
    /**
     * Package-private; the fragment calls it on attach, and the actions here call it after each
     * change to the favourites.
     */
    void refreshFavoritesManager(){
        FavoritesMenuModel.getInstance().rebuildItems();
        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(
            new Intent(Shared.kUpdateFavoritesManagerOptions)
        );
    }
}
