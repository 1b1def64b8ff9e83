/*
 * Directory station without its own logo: showLogo is off, loadBitmap returns a fixed bundled
 * icon, and loadInto leaves the view untouched. buildStreamUrl builds the play address from the
 * shoutcast base, a path and stationId.
 */
package com.jaldafen.radiofm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class Station extends StationLogo {
    private String shoutcastBaseUrl = "http://yp.shoutcast.com";
    public Station() {
        super();
        showLogo = false;
    }

    @Override
    public Bitmap loadBitmap() {
        Resources res = Shared.currentContext.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.ic_browser_default_small);
        return icon;
    }

    @Override
    public void loadInto(ImageView view) {

    }

    public void buildStreamUrl(String path) {
        streamUrl = shoutcastBaseUrl + path + "?id=" + stationId;
    }
}
