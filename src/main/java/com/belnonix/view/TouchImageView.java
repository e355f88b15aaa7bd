package com.belnonix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.BooleanResult;

/**
 * Image view that fits its picture into the view and lets the user zoom it with two fingers and
 * drag it while zoomed. After each zoom the handlers get a BooleanResult "ScaleChanged" whose
 * condition is true when the picture is back at its normal size, i.e. when a surrounding pager
 * may page again. Setting a new picture resets the zoom.
 */
public class TouchImageView extends ImageView {

    private static final String SCALE_CHANGED = "ScaleChanged";

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    /**
     * A pinch that ends this close to the normal size snaps back to it.
     */
    private static final float SNAP_ZOOM = 1.05f;

    private OnSimpleCompleteListener handlers;
    private ScaleGestureDetector scaleDetector;
    private Matrix matrix;
    private float zoom = MIN_ZOOM;
    private PointF last = new PointF();

    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    public void setHandlers(OnSimpleCompleteListener handlers) {
        this.handlers = handlers;
    }

    /**
     * setImageBitmap ends here as well, so the drawable stays the BitmapDrawable ImageView makes.
     * The super constructor may call this before setup has run.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (matrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // While two fingers are down or the picture is zoomed, the parent must not take the
        // gesture over (e.g. a pager starting to swipe).
        ViewParent parent = getParent();
        if (parent != null && (event.getPointerCount() > 1 || zoom > MIN_ZOOM)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Dragging goes on with the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > MIN_ZOOM) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * Back to normal size; reports the change only when the picture was zoomed.
     */
    private void resetZoom() {
        boolean wasZoomed = zoom > MIN_ZOOM;
        zoom = MIN_ZOOM;
        fitImage();
        if (wasZoomed) {
            reportScale();
        }
    }

    /**
     * Scales the picture to fit the view, keeping its proportions, and centres it. Does nothing
     * until both the view and the picture have a size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) return;

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) return;

        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Keeps a picture larger than the view covering it and centres a smaller one.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = getFixTranslation(bounds.left, bounds.right, getViewWidth());
        float dy = getFixTranslation(bounds.top, bounds.bottom, getViewHeight());
        matrix.postTranslate(dx, dy);
    }

    private float getFixTranslation(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) return (viewSize - size) / 2 - start;
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }

    private float getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void reportScale() {
        if (handlers != null) {
            handlers.onComplete(new BooleanResult(SCALE_CHANGED, zoom <= MIN_ZOOM));
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (zoom < SNAP_ZOOM) {
                zoom = MIN_ZOOM;
                fitImage();
            }
            reportScale();
        }
    }
}
