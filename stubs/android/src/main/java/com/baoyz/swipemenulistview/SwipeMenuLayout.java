// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view with the menu laid out just right of it,
 * outside the row's bounds. Opening the menu shifts both left by the menu's width (the offset), so
 * the menu slides in over the right end of the row.
 */
class SwipeMenuLayout extends ViewGroup {

    private final SwipeMenuListView listView;
    private final SwipeMenu menu;
    private final LinearLayout menuView;
    private final int menuWidth;
    private View contentView;
    private int position;
    private int offset;

    SwipeMenuLayout(Context context, SwipeMenuListView listView, View contentView, SwipeMenu menu) {
        super(context);
        this.listView = listView;
        this.menu = menu;

        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            menuView.addView(createItemView(context, item, i),
                    new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            width += item.getWidth();
        }
        menuWidth = width;

        setContentView(contentView);
        addView(menuView);
    }

    private View createItemView(Context context, SwipeMenuItem item, final int index) {
        TextView view = new TextView(context);
        view.setBackground(item.getBackground());
        view.setText(item.getTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        view.setTextColor(item.getTitleColor());
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return view;
    }

    View getContentView() {
        return contentView;
    }

    /**
     * Puts the adapter's row view in, replacing the previous one when the adapter returned a
     * different view.
     */
    void setContentView(View view) {
        if (view == contentView)
            return;
        if (contentView != null)
            removeView(contentView);
        contentView = view;
        addView(view, 0);
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOffset() {
        return offset;
    }

    /**
     * Shows offset pixels of the menu, kept between 0 (closed) and the menu's width (open).
     */
    void setOffset(int offset) {
        int newOffset = Math.max(0, Math.min(menuWidth, offset));
        int delta = this.offset - newOffset;
        this.offset = newOffset;
        if (delta != 0) {
            contentView.offsetLeftAndRight(delta);
            menuView.offsetLeftAndRight(delta);
            invalidate();
        }
    }

    boolean isOpen() {
        return menuWidth > 0 && offset == menuWidth;
    }

    /**
     * Whether the point (in this row's coordinates) lies on the visible part of the menu.
     */
    boolean isInMenu(float x, float y) {
        return offset > 0 && x >= getWidth() - offset && x < getWidth() && y >= 0 && y < getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row view always fills the row's width; its height follows its own layout params.
        int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        contentView.measure(contentWidthSpec,
                getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(-offset, 0, width - offset, height);
        menuView.layout(width - offset, 0, width - offset + menuWidth, height);
    }
}
