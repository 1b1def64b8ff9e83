// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: view helpers.
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

final class AdUtils {
    private AdUtils() {}

    static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static ViewGroup getRootView(View view) {
        Activity activity = getActivity(view);
        if (activity != null) return activity.findViewById(android.R.id.content);
        return (ViewGroup) view.getRootView();
    }

    static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
