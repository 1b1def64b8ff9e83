// Stand-in for Alerter (com.tapadoo.android:alerter), not served by the registry: a banner with an icon, a
// title and a text at the top of the activity, shown on the UI thread; it goes away after three seconds
// or when tapped. A new alert replaces the one showing.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Alerter {
    private static final long DURATION_MS = 3000;
    private static final Object ALERT_TAG = new Object();

    private final Activity activity;
    private CharSequence title;
    private CharSequence text;
    private int iconRes;
    private int backgroundColor = Color.parseColor("#3F51B5");

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setIcon(int iconId) {
        this.iconRes = iconId;
        return this;
    }

    public Alerter setBackgroundColorInt(int colorInt) {
        this.backgroundColor = colorInt;
        return this;
    }

    /**
     * Unlike the library, whose show returns the alert, this one returns nothing, and the banner
     * comes and goes without animation; a null activity shows nothing.
     */
    public void show() {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View previous = decor.findViewWithTag(ALERT_TAG);
            if (previous != null) decor.removeView(previous);

            float density = activity.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);
            LinearLayout alert = new LinearLayout(activity);
            alert.setTag(ALERT_TAG);
            alert.setOrientation(LinearLayout.HORIZONTAL);
            alert.setGravity(Gravity.CENTER_VERTICAL);
            alert.setBackgroundColor(backgroundColor);
            alert.setPadding(padding, padding * 2, padding, padding);
            if (iconRes != 0) {
                ImageView icon = new ImageView(activity);
                icon.setImageResource(iconRes);
                alert.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            }
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            if (title != null) texts.addView(label(title, Typeface.BOLD));
            if (text != null) texts.addView(label(text, Typeface.NORMAL));
            alert.addView(texts);

            alert.setOnClickListener(v -> decor.removeView(alert));
            decor.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            alert.postDelayed(() -> decor.removeView(alert), DURATION_MS);
        });
    }

    private TextView label(CharSequence value, int style) {
        TextView label = new TextView(activity);
        label.setText(value);
        label.setTextColor(Color.WHITE);
        label.setTypeface(null, style);
        return label;
    }
}
