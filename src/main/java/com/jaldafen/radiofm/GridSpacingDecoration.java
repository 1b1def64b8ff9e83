/*
 * Sets the left and right offsets of each grid cell from its column; top and bottom are not set
 * here.
 */
package com.jaldafen.radiofm;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration for GridLayoutManager, to add space between items
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    private boolean shouldApplySpacing() {
        return !AppSettings.getInstance().isHideVolumeEffective();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

        // When searching, when shouldApplySpacing is false, or with includeEdge, every item,
        // position 0 included, is placed by columns.
        boolean addFirstItem = Shared.isSearching || !shouldApplySpacing();
        addFirstItem = addFirstItem || includeEdge;

        // Otherwise the first item gets no offset and the columns start after it
        if ((!addFirstItem) && position == 0) {
            return;
        }

        // Example with 3 columns and spacing 12: column 0 gets left 12, column 1 gets left 12 -
        // 12/3 = 8, and column 2 gets left 12 - 24/3 = 4 and right 12. Without addFirstItem,
        // position 4 lands in column (4 - 1) % 3 = 0.
        int column = addFirstItem ? position % columnCount : (position-1) % columnCount;

        outRect.left = spacing - column * spacing / columnCount;
        outRect.right = column == (columnCount - 1) ? spacing:0;
    }
}
