package com.jaldafen.radiofm;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each item move to the OnSizeChangedListener as source and target adapter positions. The
 * row at position 0 is never dragged.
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
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == 0)
            return 0;
        // Drag flags are non-zero only while the favourites sort order value is 0. Swipe flags are
        // always 0.
        int dragFlags = AppSettings.getInstance().getFavoritesSortOrder().value == 0 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Swipe flags are always 0, so no swipe reaches here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // Swiped

        // Do nothing
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {

        // Moved

        int sourcePosition = sourceHolder.getAdapterPosition();
        int targetPosition = targetHolder.getAdapterPosition();
        // Refusing moves that start from position 0 keeps that row fixed.
        if (sourcePosition == 0)
            return false;
        moveListener.onItemMoved(sourcePosition, targetPosition);
        return true;

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

}
