/*
 * Encodes the intent's text as an 800 by 800 pixel QR bitmap and shows it in an ImageView that is
 * the whole content view.
 */
package com.jaldafen.radiofm.settings;

import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jaldafen.radiofm.ScaledFontActivity;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Shows the favourites export text, the "string" extra, as a QR code for QRScannerActivity on
 * another device to read.
 */
public class QRExportActivity extends ScaledFontActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView qrView = new ImageView(this);
        setContentView(qrView);
        try {
            // The two sizes are in pixels. If the extra is missing, the encoder gets null.
            qrView.setImageBitmap(new BarcodeEncoder().encodeBitmap(getIntent().getStringExtra("string"), BarcodeFormat.QR_CODE, 800, 800));
        } catch (WriterException e) {
            // The text does not fit in a QR code.
            finish();
        }
    }
}
