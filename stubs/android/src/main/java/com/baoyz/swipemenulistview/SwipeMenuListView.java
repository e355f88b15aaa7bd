// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu when dragged sideways to the left. The menu of each row is
 * made by the SwipeMenuCreator; tapping one of its items calls the OnMenuItemClickListener with
 * the row's adapter position and the item's index, and the row closes. Dragging right, or letting
 * go before half of the menu shows, closes the row again. Only one row is open at a time: a touch
 * anywhere outside the open menu just closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;

    /** Adapter position of the open row, or INVALID_POSITION. */
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private SwipeMenuLayout touchRow;
    private int touchStartOffset;
    private boolean swiping;
    private boolean scrolling;
    private boolean closing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
    }

    boolean isMenuOpen(int position) {
        return position == openPosition;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (onMenuItemClickListener != null)
            onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        closeMenu();
    }

    private void closeMenu() {
        SwipeMenuLayout open = findRow(openPosition);
        if (open != null)
            open.setOffset(0);
        openPosition = INVALID_POSITION;
    }

    private SwipeMenuLayout findRow(int position) {
        if (position == INVALID_POSITION)
            return null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getPosition() == position)
                return (SwipeMenuLayout) child;
        }
        return null;
    }

    private SwipeMenuLayout findRowAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom())
                return (SwipeMenuLayout) child;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                scrolling = false;
                closing = false;
                touchRow = findRowAt(downX, downY);
                if (openPosition != INVALID_POSITION) {
                    SwipeMenuLayout open = findRow(openPosition);
                    if (open == null || open != touchRow
                            || !open.isInMenu(downX - open.getLeft(), downY - open.getTop())) {
                        // The whole gesture only closes the open menu.
                        closeMenu();
                        closing = true;
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (closing)
                    return true;
                if (trackSwipe(ev))
                    return true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (closing) {
                    closing = false;
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                    trackSwipe(ev);
                if (swiping) {
                    swiping = false;
                    if (touchRow.getOffset() * 2 >= touchRow.getMenuWidth()) {
                        touchRow.setOffset(touchRow.getMenuWidth());
                        openPosition = touchRow.getPosition();
                    } else {
                        touchRow.setOffset(0);
                        openPosition = INVALID_POSITION;
                    }
                    return true;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Follows the finger once the gesture has gone sideways (further than the touch slop, and
     * more sideways than up or down) on a row with a menu; a gesture that went up or down first
     * stays the list's scroll. Tells whether the event was used for the swipe.
     */
    private boolean trackSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping && !scrolling) {
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                if (touchRow == null || touchRow.getMenuWidth() == 0)
                    return false;
                swiping = true;
                touchStartOffset = touchRow.getOffset();
                // The list and the row's views drop the gesture: no scroll, press or click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            } else if (Math.abs(dy) > touchSlop) {
                scrolling = true;
            }
        }
        if (!swiping)
            return false;
        touchRow.setOffset(touchStartOffset - (int) dx);
        return true;
    }
}
