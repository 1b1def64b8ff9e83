/*
 * Caps the font scale at 1.5 in a copied configuration applied before the base context attaches: a
 * device scale of 2.0 becomes 1.5, while 1.15 stays.
 */
package com.jaldafen.radiofm;

import android.content.Context;
import android.content.res.Configuration;

public abstract class ScaledFontActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final float MAX_SCALE = 1.5f;
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration newConfig = new Configuration(newBase.getResources().getConfiguration());
        newConfig.fontScale = Math.min(newConfig.fontScale, MAX_SCALE);
        applyOverrideConfiguration(newConfig);
        super.attachBaseContext(newBase);
    }
}
