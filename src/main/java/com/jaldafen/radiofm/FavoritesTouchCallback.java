package com.jaldafen.radiofm;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each item move to the OnSizeChangedListener as source and target view types. Rows of
 * view type 0 are never dragged.
 */
public class FavoritesTouchCallback extends ItemTouchHelper.Callback {

    // Private

    private final OnSizeChangedListener moveListener;

    // Constructors

    public FavoritesTouchCallback(OnSizeChangedListener moveListener) {
        super();
        this.moveListener = moveListener;
    }

    // Overriden

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int itemViewType = holder.u();
        if (itemViewType == 0)
            return 0;
        // Drag flags are non-zero only while the secondary shape style value is 0. Swipe flags are
        // always 0.
        int dragFlags = AppSettings.getInstance().getSecondaryShapeStyle().value == 0 ? 3 : 0;
        int swipeFlags = 0;
        return t(dragFlags, swipeFlags);
    }

    /**
     * Swipe flags are always 0, so no swipe reaches here.
     */
    @Override
    public void B(RecyclerView.ViewHolder holder, int direction) {
        // Swiped

        // Do nothing
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {

        // Moved

        int sourceType = sourceHolder.u();
        int targetType = targetHolder.u();
        // Refusing moves that start from type 0 keeps those rows fixed.
        if (sourceType == 0)
            return false;
        moveListener.onSizeChanged(sourceType, targetType);
        return true;

    }

    @Override
    public boolean q() {
        return true;
    }

    @Override
    public boolean r() {
        return true;
    }

}
