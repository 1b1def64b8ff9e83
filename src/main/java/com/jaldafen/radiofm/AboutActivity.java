/*
 * Shows the about layout with a formatted version line and a button that closes the screen.
 */
package com.jaldafen.radiofm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The about screen: the app's name and version.
 */
public class AboutActivity extends ScaledFontActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);

        TextView versionText = findViewById(R.id.about_version);
        // version_label is a format string that takes Shared.getVersion() as its argument.
        versionText.setText(getString(R.string.version_label, Shared.getVersion()));

        Button closeButton = findViewById(R.id.about_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one.
                AboutActivity.this.finish();
            }
        });
    }
}
