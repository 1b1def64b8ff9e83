/*
 * Makes AppRequestOptions the default request options for Glide loads in this app, so requests
 * start from those settings unless they override them.
 */
package com.jaldafen.radiofm;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    builder.setDefaultRequestOptions(new AppRequestOptions());
  }
}
