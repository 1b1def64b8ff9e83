/*
 * Base for single-line text inputs in the feedback form. It keeps the hint, label and key, and on
 * the first createView it builds a borderless EditText inside a themed container. While the user
 * types, it recolours the text to show whether the subclass's isValid passes. Subclasses call
 * createView in their constructor before using getEditText, and getValues sends the text under the
 * field's key.
 */
package app.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import java.util.HashMap;
import java.util.Map;

public abstract class TextField extends FormField {
    private String hint;
    private View container;
    private EditText editText;
    /**
     * Read only when the view is built, so a subclass that wants a box that grows must set this to
     * false before it calls createView.
     */
    protected boolean fixedHeight = true;

    public TextField(Activity activity, String heading, String key, String label) {
        this.activity = activity;
        this.hint = heading;
        this.label = label;
        this.key = key;
    }

    public View createView() {
        // Built once; the kept EditText reference is what getEditText and getValues read
        // afterwards.
        if (container == null) {
            EditText et = new EditText(activity);
            if (fixedHeight)
                et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Shared.convertDpToPixel(44)));
            else
                et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            et.setTextSize(16);
            et.setTextColor(AppSettings.isNightTheme() ? Color.WHITE : Color.BLACK);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) et.getLayoutParams();
            llp.leftMargin = (int)Shared.convertDpToPixel(16);
            llp.rightMargin = (int) Shared.convertDpToPixel(16);
            et.setLayoutParams(llp);

            et.setHint(this.hint);
            et.setHintTextColor(Color.parseColor(AppSettings.isNightTheme() ? "#808080" : "#CCCCCC"));
            // Removing the background also removes the default underline, so only the container
            // colour shows.
            et.setBackground(null);
            editText = et;

            // Container
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setBackgroundColor(Color.parseColor(AppSettings.isNightTheme() ? "#404040" : "#FFFFFF"));

            ll.addView(et);
            et.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Valid text gets the theme's normal colour and invalid text gets the override
                    // colour. Because isValid belongs to the subclass, an email field keeps the
                    // warning colour until the whole address matches.
                    int cl = isValid() ? (AppSettings.isNightTheme() ? activity.getResources().getColor(R.color.color_light_r) : activity.getResources().getColor(R.color.color_dark_r)) : activity.getResources().getColor(R.color.color_override_r);
                    getEditText().setTextColor(cl);
                }
            });

            container = ll;
        }

        return container;
    }

    @Override
    public Map getValues() {
        Map values = new HashMap();
        // The value is the current text, or an empty string if nothing was typed. createView must
        // have run first.
        values.put(key, editText.getText().toString());

        return values;
    }

    public EditText getEditText() {
        return editText;
    }
}
