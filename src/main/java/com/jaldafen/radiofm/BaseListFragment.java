/*
 * Works out a grid column count from the screen width in dp, and gives list fragments empty
 * refresh, setup and adapter hooks that subclasses override.
 */
package com.jaldafen.radiofm;

import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

public class BaseListFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int getColumnCount() {
        try {
            // Each column takes 110 dp. A 360 dp screen gives 3.27, which truncates to 3. A result
            // of 0 or 1 becomes 2, so only a thrown exception yields 1.
            int columns = (int) (getWidthDp() / 110.0f);
            return columns <= 1 ? 2 : columns;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    public ResumeAwareAdapter getAdapter() {
        return null;
    }

    protected float getWidthDp() {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Dividing pixels by density gives dp, e.g. 1080 px at density 3.0 is 360 dp. A
            // failure returns 0, which getColumnCount turns into 2.
            return metrics.widthPixels / metrics.density;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0.0f;
        }
    }

    public void onRefresh() {
    }

    public void initList() {
    }
}
