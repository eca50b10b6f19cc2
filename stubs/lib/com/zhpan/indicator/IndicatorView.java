/**
 * Stand-in for zhpan's IndicatorView (not served here): one slider per page of a ViewPager2,
 * drawn as circles (style 0) or rounded rectangles (other styles), the current one in the
 * checked colour. Slide mode 0 jumps between pages; other modes follow the scroll.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    private int mNormalColor = 0xFF8C18E8;
    private int mCheckedColor = 0xFF6C6D72;
    private int mStyle;
    private int mSlideMode;
    private int mSliderWidth;
    private int mSliderHeight;
    private int mPageSize;
    private int mCurrent;
    private float mOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSliderWidth = mSliderHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
    }

    public void setIndicatorStyle(int style) {
        mStyle = style;
    }

    public void setSlideMode(int slideMode) {
        mSlideMode = slideMode;
    }

    public void setSliderWidth(int sliderWidth) {
        mSliderWidth = sliderWidth;
    }

    public void setSliderHeight(int sliderHeight) {
        mSliderHeight = sliderHeight;
    }

    public void setupWithViewPager(final ViewPager2 viewPager) {
        mPageSize = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        mCurrent = viewPager.getCurrentItem();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mSlideMode != 0) {
                    mCurrent = position;
                    mOffset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter() != null) mPageSize = viewPager.getAdapter().getItemCount();
                if (mSlideMode == 0) {
                    mCurrent = position;
                    mOffset = 0;
                }
                invalidate();
            }
        });
        requestLayout();
    }

    /**
     * The gap between sliders is always the slider width in this stub, while the library lets it
     * be set on its own (setSliderGap).
     */
    private int gap() {
        return mSliderWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mPageSize * mSliderWidth + Math.max(mPageSize - 1, 0) * gap() + getPaddingLeft() + getPaddingRight();
        int h = mSliderHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private void drawSlider(Canvas canvas, float left, int color) {
        mPaint.setColor(color);
        float top = (getHeight() - mSliderHeight) / 2f;
        mRect.set(left, top, left + mSliderWidth, top + mSliderHeight);
        float r = mStyle == 0 ? Math.min(mSliderWidth, mSliderHeight) / 2f : mSliderHeight / 2f;
        canvas.drawRoundRect(mRect, r, r, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageSize <= 1) return;
        float start = (getWidth() - (mPageSize * mSliderWidth + (mPageSize - 1) * gap())) / 2f;
        for (int i = 0; i < mPageSize; i++) {
            drawSlider(canvas, start + i * (mSliderWidth + gap()), mNormalColor);
        }
        drawSlider(canvas, start + (mCurrent + mOffset) * (mSliderWidth + gap()), mCheckedColor);
    }
}
