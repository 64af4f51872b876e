/*
 * Lets the user zoom an image with a pinch: each touch goes to a scale detector, and each scale
 * step it reports is multiplied into one matrix that the view draws with. setImagetop throws that
 * zoom away and sets the given view's matrix to a scale that fits the image's width.
 */
package com.bralador.pqbos.topatom.control.signal;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user zooms with two fingers (scale type MATRIX).
 */
public class ViewTouchImage extends ImageView {

    /**
     * Holds the zoom built up since construction or the last setImagetop; it starts as identity,
     * so the image first draws unscaled from its top-left.
     */
    private Matrix m_objMatrix = new Matrix();
    private ScaleGestureDetector m_objScaleDetector;

    public ViewTouchImage(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        m_objScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the spot between the fingers still; factor 1.1 at
                // focus (100,50) moves a point at (200,50) to (210,50).
                m_objMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(m_objMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_objScaleDetector.onTouchEvent(event);
        // Answering true to every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Shows the image of objView at the view's width, from its top (zoom reset).
     */
    public void setImagetop(ViewTouchImage objView) {
        Drawable drawable = objView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0)
            return;
        // A 1080-pixel-wide view with a 540-wide drawable gives scale 2; setScale replaces any
        // earlier zoom.
        float fScale = (float) objView.getWidth() / drawable.getIntrinsicWidth();
        objView.m_objMatrix.setScale(fScale, fScale);
        objView.setImageMatrix(objView.m_objMatrix);
    }
}
