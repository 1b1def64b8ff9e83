// Stand-in for androidx.mediarouter (androidx.mediarouter:mediarouter), which the registry does not serve:
// the cast button, a plain labelled view; CastButtonFactory gives it its click.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MediaRouteButton extends TextView {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
        setGravity(Gravity.CENTER);
        // Has no click action of its own; the real button opens a route chooser.
        setClickable(true);
        setContentDescription("Enviar a un dispositivo");
    }
}
