/*
 * Checks that ImageLoader.with returns a GlideRequestManager, and that loading an asset path and
 * calling centerCrop still yields a GlideImageRequest, so the typed chain holds on a real Glide
 * set-up under Robolectric.
 */
package com.jaldafen.radiofm;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide hands out the app's typed request manager, so ImageLoader's cast and the typed chain hold. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void glideGivesTheTypedRequestManager() {
        Context context = RuntimeEnvironment.getApplication();
        GlideRequestManager manager = ImageLoader.with(context);
        assertTrue(manager.load("file:///android_asset/Logos/n1.png").centerCrop() instanceof GlideImageRequest);
    }
}
