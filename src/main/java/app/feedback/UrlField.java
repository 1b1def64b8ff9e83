/*
 * Adds a URI-keyboard text field that is valid only when its whole text matches Patterns.WEB_URL
 * and contains no space character.
 */
package app.feedback;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

public class UrlField extends TextField {
    public UrlField(Activity activity, String heading, String key, String label) {
        super(activity, heading, key, label);
        createView();
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    public boolean isValid() {
        String url = getEditText().getText().toString();

        // All three checks must pass, so an empty field, a partial match or "a b.com" each fail.
        return (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches() && !url.contains(" "));
    }
}
