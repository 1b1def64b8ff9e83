/*
 * Returns Glide's request manager for a context, cast to the app's GlideRequestManager type.
 */
package com.jaldafen.radiofm;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class ImageLoader {

    public static GlideRequestManager with(Context context){
        return (GlideRequestManager) Glide.with(context);
    }

}
