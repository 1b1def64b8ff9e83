/*
 * Text field for an email address. It switches the keyboard to email input and counts as valid
 * only when the text is non-empty and matches Android's email pattern.
 */
package app.feedback;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

public class EmailField extends TextField {

    public EmailField(Activity activity, String heading, String key, String label) {
        super(activity, heading, key, label);
        // The EditText exists only after createView, so the view is built here before its input
        // type is set.
        createView();
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    @Override
    public boolean isValid() {
        String email = getEditText().getText().toString();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
