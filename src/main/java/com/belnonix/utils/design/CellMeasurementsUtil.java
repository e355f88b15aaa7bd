/*
 * Measures a view's natural size off-screen by attaching it briefly to a throwaway FrameLayout, so
 * it has layout params, then detaching it again.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.belnonix.model.local.Measurement;

public class CellMeasurementsUtil {

    public Measurement measureCell(Context context, View cell) {
        Measurement measurement;

        FrameLayout dummy = new FrameLayout(context);
        // The cell must not already have a parent, because addView throws IllegalStateException
        // for a view that has one.
        dummy.addView(cell, new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cell.forceLayout();
        // The raw value 1000 has zero mode bits as a MeasureSpec, so both dimensions are measured
        // as UNSPECIFIED and the view takes the size its content asks for.
        cell.measure(1000, 1000);

        measurement = new Measurement(cell.getMeasuredWidth(), cell.getMeasuredHeight());

        dummy.removeAllViews();

        return measurement;
    }

}
