// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the
// registry: puts a MediaRouteButton on the menu item; tapping it connects to the stand-in receiver, or
// disconnects when a session is on.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        View view = item.getActionView();
        if (!(view instanceof MediaRouteButton)) {
            view = new MediaRouteButton(context);
            item.setActionView(view);
        }
        // A tap starts or ends a session at once, with none of the route chooser dialog that the
        // SDK's button opens.
        view.setOnClickListener(v -> {
            SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
            if (sessionManager.getCurrentCastSession() == null) sessionManager.startSession(null);
            else sessionManager.endCurrentSession(true);
        });
        return item;
    }
}
