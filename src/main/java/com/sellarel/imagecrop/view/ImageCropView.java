package com.sellarel.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

/**
 * 图片裁剪：视图中央是按比例的裁剪框（矩形或圆形轮廓），框外压暗；图片可拖动、双指缩放，
 * 始终铺满裁剪框。getCroppedImage 返回框内的原图像素。
 */
public class ImageCropView extends View {
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;
    private int mOutlineStyle;
    private int mRatioX = 1, mRatioY = 1;
    private final RectF mFrame = new RectF();
    /** bitmap → view: view = bitmap * mScale + (mTx, mTy) */
    private float mScale, mTx, mTy;
    private float mLastX, mLastY;
    private final Paint mDimPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                mTx = detector.getFocusX() - (detector.getFocusX() - mTx) * f;
                mTy = detector.getFocusY() - (detector.getFocusY() - mTy) * f;
                mScale *= f;
                clamp();
                invalidate();
                return true;
            }
        });
    }

    /** 0 矩形，1 圆形 */
    public void setOutlineStyle(int style) {
        mOutlineStyle = style;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        mRatioX = Math.max(1, x);
        mRatioY = Math.max(1, y);
        layoutFrame();
    }

    /** Loads the image (scaled down to at most 2048 px a side, turned upright by its EXIF). */
    public void setImageFilePath(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        try {
            int degrees = new ExifInterface(path).getRotationDegrees();
            if (bitmap != null && degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        } catch (Exception ignored) {
            // no EXIF: keep as decoded
        }
        mBitmap = bitmap;
        layoutFrame();
    }

    /** The pixels of the image inside the frame. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = mBitmap;
        int x = Math.max(0, Math.round((mFrame.left - mTx) / mScale));
        int y = Math.max(0, Math.round((mFrame.top - mTy) / mScale));
        int w = Math.min(bitmap.getWidth() - x, Math.round(mFrame.width() / mScale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(mFrame.height() / mScale));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    /** The largest frame of the ratio inside the view less a 16dp margin; the image fills it. */
    private void layoutFrame() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        if (w <= 0 || h <= 0) return;
        float fw = w, fh = w * mRatioY / mRatioX;
        if (fh > h) {
            fh = h;
            fw = h * mRatioX / mRatioY;
        }
        mFrame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        if (mBitmap != null) {
            mScale = minScale();
            mTx = mFrame.centerX() - mBitmap.getWidth() * mScale / 2;
            mTy = mFrame.centerY() - mBitmap.getHeight() * mScale / 2;
        }
        invalidate();
    }

    private float minScale() {
        return Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
    }

    /** Keeps the image covering the frame. */
    private void clamp() {
        mScale = Math.max(mScale, minScale());
        mTx = Math.min(mFrame.left, Math.max(mFrame.right - mBitmap.getWidth() * mScale, mTx));
        mTy = Math.min(mFrame.top, Math.max(mFrame.bottom - mBitmap.getHeight() * mScale, mTy));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
            int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(keep);
            mLastY = event.getY(keep);
        } else if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
            mTx += event.getX() - mLastX;
            mTy += event.getY() - mLastY;
            mLastX = event.getX();
            mLastY = event.getY();
            clamp();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.save();
            canvas.translate(mTx, mTy);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            canvas.restore();
        }
        Path outline = new Path();
        if (mOutlineStyle == 1) {
            outline.addOval(mFrame, Path.Direction.CW);
        } else {
            outline.addRect(mFrame, Path.Direction.CW);
        }
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addPath(outline);
        canvas.drawPath(dim, mDimPaint);
        canvas.drawPath(outline, mLinePaint);
    }
}
