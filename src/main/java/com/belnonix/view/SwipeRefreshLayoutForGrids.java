package com.belnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that asks a grid, which need not be its direct child, whether it can
 * still scroll up. A pull refreshes only when the grid is at its top.
 */
public class SwipeRefreshLayoutForGrids extends SwipeRefreshLayout {

    private GridView gridView;

    public SwipeRefreshLayoutForGrids(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutForGrids(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Without a grid the default check of the direct child applies.
     */
    @Override
    public boolean canChildScrollUp() {
        if (gridView == null) {
            return super.canChildScrollUp();
        }
        return gridView.canScrollVertically(-1);
    }
}
