/*
 * A static grey text row in the feedback form. It has no label or key, is always valid and adds no
 * values, so it only carries explanatory text.
 */
package app.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.radiofm.Shared;

public class InfoLabel extends FormField {
    private String text;
    private View view;

    public InfoLabel(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    /**
     * Built on the first call and cached, so later calls return the same TextView.
     */
    public View createView() {
        if (view == null) {
            TextView tv = new TextView(activity);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#8c8c8c"));

            // The margins are set on the params just assigned and then set again so the view uses
            // them. Each value is converted from dp to pixels and cut to a whole number: 20.5
            // left, 16 right, 5 top and 10 bottom.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
            llp.leftMargin = (int)Shared.convertDpToPixel(20.5f);
            llp.rightMargin = (int)Shared.convertDpToPixel(16);
            llp.topMargin = (int)Shared.convertDpToPixel(5);
            llp.bottomMargin = (int)Shared.convertDpToPixel(10);

            tv.setLayoutParams(llp);
            tv.setText(this.text);
            view = tv;
        }
        return view;
    }
}
