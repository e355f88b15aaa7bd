/*
 * Expands and collapses panels with ExpandAnimation and CollapseAnimation, timing each animation
 * by the panel's height. It is the listener of every animation it starts. onAnimationEnd tells
 * expanding from collapsing by the animation's class and reports it to the handlers set through
 * setHandlers. expand also keeps a ScrollView scrolled to the panel, while expandWithNoScroll
 * skips that.
 */
package com.belnonix.utils.design;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ScrollView;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class PanelExpanderUtil implements Animation.AnimationListener {

    public static final String PANEL_EXPAND_COMPLETE = "PanelExpandComplete";
    public static final String PANEL_COLLAPSE_COMPLETE = "PanelCollapseComplete";

    /**
     * May be null, in which case finished animations are not reported.
     */
    private OnSimpleCompleteListener handlers;

    public void expand(View panel, ScrollView scrollView, ViewGroup parentPanel) {
        expandWithChoice(panel, scrollView, parentPanel);
    }

    public void expandWithNoScroll(View panel, ViewGroup parentPanel) {
        expandWithChoice(panel, null, parentPanel);
    }

    private void expandWithChoice(final View panel, View scrollView, ViewGroup parentPanel) {
        // Measured as wide as its parent, and as high as its content needs.
        panel.measure(View.MeasureSpec.makeMeasureSpec(((View) panel.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height 0 followed by VISIBLE makes the panel start empty; ExpandAnimation reads the
        // measured height from the line above, not this 0.
        panel.getLayoutParams().height = 0;
        panel.setVisibility(View.VISIBLE);

        ExpandAnimation animation = new ExpandAnimation(panel, scrollView, parentPanel);
        animation.setAnimationListener(this);

        // The duration in milliseconds equals the height in dp, e.g. 300 px at density 2 gives 150
        // ms. Taller panels take longer at about the same speed, and a panel of zero height gets 0
        // ms.
        animation.setDuration((int) (animation.getTargetHeight() / panel.getContext().getResources().getDisplayMetrics().density));

        panel.startAnimation(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only these two animation classes are reported; any other animation ending here is
        // ignored.
        if (handlers != null && animation != null) {
            if (animation instanceof ExpandAnimation) {
                handlers.onComplete(new SimpleCompleteResult(PANEL_EXPAND_COMPLETE));
            } else if (animation instanceof CollapseAnimation) {
                handlers.onComplete(new SimpleCompleteResult(PANEL_COLLAPSE_COMPLETE));
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void collapse(View panel) {
        final CollapseAnimation animation = new CollapseAnimation(panel);
        // Same rule as expanding: one millisecond per dp of the measured height.
        animation.setDuration((int) (animation.getInitialHeight() / panel.getContext().getResources().getDisplayMetrics().density));
        animation.setAnimationListener(this);

        panel.startAnimation(animation);
    }

    public void setHandlers(OnSimpleCompleteListener handlers) {
        this.handlers = handlers;
    }
}
