/*
 * Shows the help layout under the help title, and its close button finishes the activity.
 */
package com.jaldafen.radiofm.help;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ScaledFontActivity;

/**
 * The help screen. Extra "init" is true when it is shown at start rather than from the settings;
 * either way the close button returns to the screen below.
 */
public class HelpActivity extends ScaledFontActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.help_title);

        Button closeButton = findViewById(R.id.help_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing, rather than opening another screen, returns to whatever started this
                // one. That is why both ways in behave alike.
                HelpActivity.this.finish();
            }
        });
    }
}
