// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// view helpers of its ad views.
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

final class AdUtils {
    private AdUtils() {
    }

    static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The content view of the activity that shows the view. */
    static ViewGroup getRootView(View view) {
        return getActivity(view).findViewById(android.R.id.content);
    }

    static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
