/*
 * Base for form rows. Subclasses build their view and may override validation and add key/value
 * pairs. By default a field is always valid and adds nothing to the payload.
 */
package app.feedback;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public abstract class FormField {
    protected Activity activity;
    protected String label;
    protected String key;

    public String getLabel() {
        return label;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * A null result means the field adds no values, and FeedbackSender skips it when building the
     * payload.
     */
    public Map getValues() {
        return null;
    }

    public abstract View createView();
}
