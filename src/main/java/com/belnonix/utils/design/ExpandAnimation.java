/*
 * Grows a view's height from zero to the height it was measured at. On the last frame the height
 * switches to WRAP_CONTENT, so later content changes still resize the view. When the parent passed
 * in is a ScrollView, each frame also scrolls it to keep the panel in view. PanelExpanderUtil
 * measures the view and sets its height to 0 before starting this animation.
 */
package com.belnonix.utils.design;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

public class ExpandAnimation extends Animation {
    private ViewGroup panel;
    private View container;
    private View parent;
    private int targetHeight;

    public ExpandAnimation(View container, ViewGroup panel) {
        this(container, null, panel);
    }

    public ExpandAnimation(View container, View parent, ViewGroup panel) {
        this.container = container;
        this.panel = panel;
        this.parent = parent;
        // Taken at construction, so the container must already be measured; its current layout
        // height is not used as the target.
        this.targetHeight = container.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        int prevHeight = container.getLayoutParams().height;

        // Example: a target of 300 at time 0.5 gives 150 px.
        container.getLayoutParams().height = (interpolatedTime == 1.0f) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);

        container.requestLayout();

        if (parent != null && parent instanceof ScrollView) {
            // This is the growth since the previous frame. On the last frame it is WRAP_CONTENT
            // (-2) minus the previous height, which is negative, so scrollLayout takes its second
            // branch.
            int positionMod = container.getLayoutParams().height - prevHeight;
            scrollLayout(positionMod, panel);
        }
    }

    private void scrollLayout(int positionMod, ViewGroup panel) {
        final ScrollView scrollView = (ScrollView) parent;
        if (scrollView == null) return;

        int[] screenLocationScrollView = {0,0};
        scrollView.getLocationOnScreen(screenLocationScrollView);

        int[] screenLocationPanel = {0,0};
        panel.getLocationOnScreen(screenLocationPanel);

        // Scrolls down by the growth only while the panel's top is below the scroll view's top by
        // more than that growth. Otherwise, if the two tops differ, it scrolls to the panel's y.
        // Posting delays the scroll until after the current layout pass.
        if (positionMod > 0 && screenLocationPanel[1] > screenLocationScrollView[1] + positionMod) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollBy(0, positionMod);
                }
            });
        } else if (screenLocationPanel[1] != screenLocationScrollView[1]) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, (int) panel.getY());
                }
            });
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public int getTargetHeight() {
        return targetHeight;
    }
}
