/**
 * Stand-in for PhotoView (not served here): zooms and pans an ImageView through its image
 * matrix. Pinch scales (1x to 4x), a drag pans within the image, a double tap toggles 2.5x, a
 * single tap is the view's click. The image starts fitted to the view; in read mode a tall image
 * fills the width from the top instead.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * The stub allows up to 4x and double taps go to a single 2.5x step. PhotoView defaults to a
     * minimum of 1x, a medium of 1.75x and a maximum of 3x.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final ImageView mImageView;
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final GestureDetector mGesture;
    private final ScaleGestureDetector mScaleGesture;
    private boolean mZoomable = true;
    private boolean mReadMode;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mGesture = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mImageView.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mZoomable) return false;
                // A double tap toggles between 1x and 2.5x. PhotoView instead steps through its
                // minimum, medium and maximum scales on each double tap.
                float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mZoomable) return false;
                // The image only follows the finger. When the drag ends nothing flings on, whereas
                // PhotoView keeps the image moving after a fling.
                mSupp.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        mScaleGesture = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mZoomable) return false;
                float factor = detector.getScaleFactor();
                float scale = getScale() * factor;
                if (scale < 1f) factor = 1f / getScale();
                if (scale > MAX_SCALE) factor = MAX_SCALE / getScale();
                scaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        update();
    }

    public void setReadMode(boolean readMode) {
        mReadMode = readMode;
        update();
    }

    public float getScale() {
        float[] v = new float[9];
        mSupp.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float x, float y) {
        mSupp.postScale(factor, factor, x, y);
        apply();
    }

    /** Recomputes the fitted matrix for the current drawable and view size and resets the zoom. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBase.reset();
        mSupp.reset();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mImageView.setImageMatrix(mBase);
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float fit = Math.min(vw / dw, vh / dh);
        if (mReadMode && dh * (vw / dw) > vh) {
            mBase.setScale(vw / dw, vw / dw);
        } else {
            mBase.setScale(fit, fit);
            mBase.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        }
        apply();
    }

    /** Keeps the image from being dragged away from the view's edges, then draws it. */
    private void apply() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mDraw.set(mBase);
            mDraw.postConcat(mSupp);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDraw.mapRect(r);
            float vw = mImageView.getWidth(), vh = mImageView.getHeight();
            float dx = r.width() <= vw ? (vw - r.width()) / 2f - r.left : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
            float dy = r.height() <= vh ? (mReadMode ? -r.top : (vh - r.height()) / 2f - r.top)
                    : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
            mSupp.postTranslate(dx, dy);
        }
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        mImageView.setImageMatrix(mDraw);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once zoomed, the parent is kept from intercepting even when the image already touches an
        // edge. PhotoView by default lets the parent take a drag at the edge, so an enclosing
        // pager can still swipe.
        if (mZoomable && event.getPointerCount() > 1 || getScale() > 1.01f) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleGesture.onTouchEvent(event);
        mGesture.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update();
    }
}
