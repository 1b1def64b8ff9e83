/*
 * Makes a camera barcode view the whole screen and asks it for a single decode. The camera runs
 * only between onResume and onPause, and only once permission is granted. A missing permission is
 * requested on resume and a refusal closes the screen. The first code read is imported, and the
 * activity finishes.
 */
package com.jaldafen.radiofm.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.settings.FavoritesTransfer;

import com.jaldafen.radiofm.ScaledFontActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one QR code made by QRExportActivity with the camera and imports the favourites it holds.
 */
public class QRScannerActivity extends ScaledFontActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        barcodeView.setStatusText("Enfoca el código QR de las favoritas exportadas");
        // decodeSingle makes the view call barcodeResult once and then stop, so one code imports
        // only once.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission dialog pauses this activity, so after a grant onResume runs again and the
        // camera starts. The isFinishing check stops a refusal that is already closing the screen
        // from asking again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else if (!isFinishing()) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the camera there is nothing to scan.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground. onResume restarts it.
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        FavoritesTransfer.getInstance().importFromText(result.getText());
        finish();
    }
}
