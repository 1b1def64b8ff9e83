/*
 * Adds a feedback text field that takes up to five lines and is valid whenever it is not empty.
 * The constructor builds the view through the parent TextField, then sets up the EditText it
 * returns. Two guards keep the text within the limit. A TextWatcher undoes any edit that pushes
 * the line count past lineLimit. A key listener swallows Enter once the limit is reached.
 */
package app.feedback;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldafen.radiofm.Shared;

public class MultiLineField extends TextField {
    /**
     * Shared by the constructor's view settings, the TextWatcher and the key listener, so changing
     * it moves all three limits together.
     */
    private int lineLimit = 5;

    public MultiLineField(Activity activity, String heading, String key, String label) {
        super(activity, heading, key, label);
        // Cleared before createView() is called, so anything that reads it during view creation
        // already sees false.
        fixedHeight = false;
        View linearLayout = createView();
        EditText editText = getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLines(lineLimit);
        editText.setMaxLines(lineLimit);
        editText.setGravity(Gravity.START | Gravity.TOP);
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editText.setVerticalScrollBarEnabled(true);
        editText.setSingleLine(false);
        // Snapshots the text and cursor before every edit and puts both back if the edit leaves
        // more than lineLimit lines. For example, typing on the fifth line until it wraps to a
        // sixth restores the five-line text.
        editText.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private int selectionStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                selectionStart = editText.getSelectionStart();
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getLineCount() > lineLimit) {
                    editText.setText(previousText);
                    try {
                        // The saved cursor is clamped to the restored text's length before
                        // setSelection, and any exception from restoring it is ignored.
                        if (selectionStart <= editText.getText().toString().length())
                            editText.setSelection(selectionStart);
                        else
                            editText.setSelection(editText.getText().toString().length());
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes only the Enter key-down, and only once the field already
                // has lineLimit lines or more. At four lines Enter still adds a fifth line; at
                // five it is blocked.
                return keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        ((EditText) v).getLineCount() >= lineLimit;

            }
        });

        // The cast requires createView() to return a view whose layout params are LinearLayout
        // params. Calling setLayoutParams again applies the changed top margin.
        LinearLayout.LayoutParams paramsForEditText = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        int marginTopInDp = 30;
        int marginTopInPixels = (int) Shared.convertDpToPixel(marginTopInDp);
        paramsForEditText.topMargin = marginTopInPixels;
        linearLayout.setLayoutParams(paramsForEditText);
    }

    @Override
    public boolean isValid() {
        // Only an empty string fails, so text made only of spaces or newlines counts as valid.
        return (!TextUtils.isEmpty(getEditText().getText().toString()));
    }
}
