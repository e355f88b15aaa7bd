/*
 * Shrinks a view's height from its measured height down to zero, then hides it with GONE on the
 * last frame. willChangeBounds tells the animation system that layout changes on each frame.
 */
package com.belnonix.utils.design;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapseAnimation extends Animation {
    private View container;
    private int initialHeight;

    public CollapseAnimation(View container) {
        this.container = container;
        // Read once at construction, so the view must already be measured; a view measured at 0
        // simply becomes GONE when the animation ends.
        this.initialHeight = container.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (interpolatedTime == 1.0f) {
            container.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The height falls linearly with time, e.g. 200 px at 0.25 gives 200 - 50 = 150.
            layoutParams.height =
                    initialHeight - (int)(initialHeight * interpolatedTime);

            container.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public int getInitialHeight() {
        return initialHeight;
    }
}
