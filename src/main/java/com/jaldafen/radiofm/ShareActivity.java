/*
 * Shows a small share screen with the app icon and two buttons. One opens the system share chooser
 * with a plain-text recommendation made of the brand name and the app's store link. The other just
 * closes the screen.
 */
package com.jaldafen.radiofm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ShareCompat;

public class ShareActivity extends ScaledFontActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feature request has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        final var actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.share);


        ImageView ivDrawable = findViewById(R.id.app_image);

        Drawable d = AppCompatResources.getDrawable(this, R.drawable.ic_launcher);
        ivDrawable.setImageDrawable(d);

        // The button with id close shares the app and the one with id cancel dismisses the screen.
        Button shareButton = findViewById(R.id.close);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
    }


    private void shareApp() {
        try {
            // The shared text is the brand name, the store link built from the package id, and two
            // trailing newlines.
            String shareBody =  getString(R.string.brand) + " https://play.google.com/store/apps/details?id=com.jaldafen.radiofm\n\n";
            // The builder receives Shared.currentActivity rather than this activity, so the
            // chooser starts from whichever activity that shared field holds.
            new ShareCompat
                    .IntentBuilder(Shared.currentActivity)
                    .setType("text/plain")
                    .setSubject("Recomienda " + getString(R.string.brand))
                    .setText(shareBody)
                    .startChooser();
        } catch (Exception e) {
            // Any failure while building or starting the chooser is only logged, and the screen
            // stays open.
            Log.d("Prueba", e.getLocalizedMessage());
        }
    }
}
