/*
 * A tappable form row with a heading and a detail line that starts hidden. A tap runs the given
 * Runnable, and whatever handles it later calls showStation. That fills the detail line, which
 * makes the field valid and supplies the station and category names to the payload. The views are
 * built once and then reused.
 */
package app.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.StationLogo;

import java.util.HashMap;
import java.util.Map;

public class ActionRow extends FormField {
    private View rowView;
    private TextView titleView;
    private TextView detailView;
    private Runnable onClick;
    private String title;
    /**
     * Holds the last non-null station given to showStation; a later null hides the details but
     * keeps this value.
     */
    private StationLogo station;

    public ActionRow(Activity activity, String heading, String key, String label, Runnable onClick) {
        this.activity = activity;
        this.title = heading;
        this.onClick = onClick;
        this.label = label;
        this.key = key;
    }

    /**
     * Builds the layout both text lines share: full width, margins of 20.5 dp on the left and 16
     * dp on the right converted to whole pixels, and centred vertically. The margins are edited on
     * the params already set and then set again so the view picks them up.
     */
    private TextView createTitleView() {
        TextView tv = new TextView(activity);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        llp.leftMargin = (int)Shared.convertDpToPixel(20.5f);
        llp.rightMargin = (int)Shared.convertDpToPixel(16);
        tv.setLayoutParams(llp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        return tv;
    }

    @Override
    public View createView() {
        // Built on the first call only, so later calls return the same row and titleView and
        // detailView keep pointing at the shown views.
        if (rowView == null) {
            // Heading
            TextView tv = createTitleView();
            tv.setTextSize(16);
            tv.setText(this.title);
            tv.setTextColor(AppSettings.isNightTheme() ? activity.getResources().getColor(R.color.color_light_r) : activity.getResources().getColor(R.color.color_dark_r));
            titleView = tv;

            // Details
            TextView details = createTitleView();
            details.setTextSize(13);
            details.setTextColor(AppSettings.isNightTheme() ? Color.parseColor("#DDDDDD") : Color.parseColor("#333333"));
            // Stays hidden until showStation receives a station.
            details.setVisibility(View.GONE);
            detailView = details;

            LinearLayout ll = new LinearLayout(activity);
            // The fixed 44 dp height has to fit both the heading and the detail line.
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Shared.convertDpToPixel(44)));
            ll.setOrientation(LinearLayout.VERTICAL);

            if (AppSettings.isNightTheme())
                ll.setBackgroundColor(activity.getResources().getColor(R.color.color_dark_r));
            else
                ll.setBackgroundColor(activity.getResources().getColor(R.color.color_light_r));
            // This call replaces the colour chosen just above, so the grey or white set here is
            // the colour the row shows.
            ll.setBackgroundColor(AppSettings.isNightTheme() ? Color.parseColor("#404040") : Color.parseColor("#FFFFFF"));

            ll.setClickable(true);

            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.run();
                }
            });
            ll.addView(tv);
            ll.addView(details);
            rowView = ll;
        }

        return rowView;
    }

    @Override
    public boolean isValid() {
        // The row is valid once the detail line shows any text, which happens only after
        // showStation gets a non-null station. createView must have run first, because detailView
        // is built there.
        return !TextUtils.isEmpty(detailView.getText().toString());
    }

    @Override
    public Map getValues() {
        // The keys are fixed names and do not use the field's key.
        Map values = new HashMap();
        values.put("radioName", this.station.stationName);
        values.put("categoryName", this.station.categoryName);

        return values;
    }

    public void showStation(final StationLogo logo) {
        // Posting to the UI thread lets callers on any thread use this, and the view changes run
        // there.
        activity.runOnUiThread(() -> {
            if (logo != null) {
                station = logo;
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }

            // For a station "Uno" in category "Rock" the line reads "Uno (Rock)"; a null station
            // clears the text.
            detailView.setText(logo != null ? logo.stationName + " (" + logo.categoryName + ")" : null);
        });
    }
}
