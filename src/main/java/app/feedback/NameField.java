/*
 * Text field for a person's name. It uses a capitalizing text keyboard and a filter that blocks
 * other characters as they are entered, and it is valid once any text is present.
 */
package app.feedback;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

public class NameField extends TextField {

    public NameField(Activity activity, String heading, String key, String label) {
        super(activity, heading, key, label);

        // createView has to run first so that getEditText returns the EditText.
        createView();
        EditText editText = getEditText();
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        // Solamente letras
        editText.setFilters(new InputFilter[] {
            new InputFilter() {
                @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Deletions arrive as an empty source, and letting them through keeps
                    // backspace working.
                    if (source.equals("")) {
                        return source;
                    }
                    // The whole inserted chunk must match the class, so pasting "Ana2" is rejected
                    // as a whole rather than just losing the digit.
                    if (source.toString().matches("[a-zA-ZÀ-ɏ-. ]+")) {
                        return source;
                    }
                    // Returning an empty string throws away the inserted text.
                    return "";
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getEditText().getText().toString());
    }
}
