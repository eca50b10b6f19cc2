/*
 * Draws a checkbox as a pill-shaped track with a round thumb in place of the stock box, taking all
 * geometry from the measured size. onDraw picks the track color and thumb position from the
 * checked state. startAnimate then slides the thumb from the old side to the new one by driving
 * mButtonCenterXOffset down to zero and mColorGradientFactor up to one through ObjectAnimator,
 * which finds the public setters by property name. switchCheck animates changes made in code, and
 * the click listener installed by setOnCheckedChangeListener animates taps; other state changes
 * redraw at once without animation.
 */
package com.weldalin.mogu.tool.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.weldalin.mogu.R;

public class SwitchButton extends AppCompatCheckBox {
    /**
     * Fallback size in pixels for the drawn area, added to padding when the measure spec is not
     * EXACTLY.
     */
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 125;

    protected int mBackgroundColorChecked;
    protected int mBackgroundColorUnchecked;
    protected int mBackgroundColorDisable;
    protected int mButtonColor;

    private Paint mPaint;
    private RectF mRectF;

    /**
     * How far the thumb is pulled back from its resting spot toward the opposite side; zero when
     * at rest.
     */
    private float mButtonCenterXOffset;
    /**
     * Fraction of the way from the previous state's track color to the current one; 1 shows the
     * current color outright.
     */
    private float mColorGradientFactor = 1f;
    private long mAnimateDuration = 300;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the stock check-mark drawable and background so only what onDraw paints is
        // visible.
        setButtonDrawable(null);
        setBackgroundResource(0);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectF = new RectF();
        initAttr(context, attrs, defStyleAttr);
    }

    protected void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        mButtonColor = Color.WHITE;
        // Colors are read by styleable index, 0 for checked, 2 for unchecked and 1 for disabled,
        // each with its own fallback ARGB value; the array must be recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        mBackgroundColorChecked = typedArray.getColor(0, 0xFF9AE59B);
        mBackgroundColorUnchecked = typedArray.getColor(2, 0xFFE9EFF7);
        mBackgroundColorDisable = typedArray.getColor(1, 0xFFE4F7E3);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec), heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec), heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize, height = heightSize;
        // AT_MOST and UNSPECIFIED both take padding plus the default size; only EXACTLY uses the
        // spec size.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getPaddingLeft() + DEFAULT_WIDTH + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = getPaddingTop() + DEFAULT_HEIGHT + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint keeps its default fill style, so the stroke width serves only as an inset
        // unit, e.g. 5 px on a 200 px wide view.
        mPaint.setStrokeWidth(getMeasuredWidth() / 40f);

        if (isEnabled()) {
            if (isChecked()) {
                // The blend runs from the other state's color to this state's, so during an
                // animation the track passes between the two.
                mPaint.setColor(getCurrentColor(mColorGradientFactor, mBackgroundColorUnchecked, mBackgroundColorChecked));
            } else {
                mPaint.setColor(getCurrentColor(mColorGradientFactor, mBackgroundColorChecked, mBackgroundColorUnchecked));
            }
        } else {
            mPaint.setColor(mBackgroundColorDisable);
        }
        mRectF.set(mPaint.getStrokeWidth(), mPaint.getStrokeWidth(), getMeasuredWidth() - mPaint.getStrokeWidth(), getMeasuredHeight() - mPaint.getStrokeWidth());
        // The full height is used as the corner radius on both axes so the track's ends come out
        // round.
        canvas.drawRoundRect(mRectF, getMeasuredHeight(), getMeasuredHeight(), mPaint);

        mPaint.setColor(mButtonColor);
        // The thumb sits two stroke widths inside the view edge. With the default 200x125 and no
        // padding: stroke 5, r = (125 - 20) / 2 = 52.5, checked cx = 200 - 52.5 - 10 = 137.5,
        // unchecked cx = 62.5.
        float r = (getMeasuredHeight() - 4 * mPaint.getStrokeWidth()) / 2;
        float cx;
        // The offset moves the thumb away from the side of the current state, so a positive offset
        // shows it nearer the previous position.
        if (isChecked()) {
            cx = getMeasuredWidth() - r - mPaint.getStrokeWidth() - mPaint.getStrokeWidth() - mButtonCenterXOffset;
        } else {
            cx = r + mPaint.getStrokeWidth() + mPaint.getStrokeWidth() + mButtonCenterXOffset;
        }
        canvas.drawCircle(cx, getMeasuredHeight() / 2f, r, mPaint);
    }

    private void startAnimate() {
        // The start offset is the full travel between the two resting centers, w - 2r - 4s; with
        // the defaults above, 137.5 - 62.5 = 75. The thumb therefore begins at the old side and
        // slides to the new one, so the checked state must already be updated when this runs.
        final float r = (getMeasuredHeight() - 4 * mPaint.getStrokeWidth()) / 2;
        final float start = (getMeasuredWidth() - mPaint.getStrokeWidth() - mPaint.getStrokeWidth() - r)
                - (r + mPaint.getStrokeWidth() + mPaint.getStrokeWidth());
        final float end = 0;
        AnimatorSet animatorSet = new AnimatorSet();
        // The property names resolve to setButtonCenterXOffset and setColorGradientFactor, so
        // renaming those setters breaks the animation.
        ObjectAnimator buttonOffsetAnimator = ObjectAnimator.ofFloat(this, "buttonCenterXOffset", start, end);
        buttonOffsetAnimator.setDuration(mAnimateDuration);
        // Only this animator invalidates; both share mAnimateDuration, so the redraws it requests
        // also pick up the color factor.
        buttonOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });

        ObjectAnimator colorAnimator = ObjectAnimator.ofFloat(this, "colorGradientFactor", 0, 1);
        colorAnimator.setDuration(mAnimateDuration);
        animatorSet.play(buttonOffsetAnimator).with(colorAnimator);
        animatorSet.start();
    }

    /**
     * Blends each ARGB channel linearly and truncates to int: at factor 0.5, a channel going from
     * 100 to 201 gives 100 + 50.5 = 150.
     */
    private int getCurrentColor(float gradientFactor, int startColor, int endColor) {
        int sA, sR, sG, sB, eA, eR, eG, eB;
        int cA, cR, cG, cB;

        sR = Color.red(startColor);
        sB = Color.blue(startColor);
        sG = Color.green(startColor);
        sA = Color.alpha(startColor);

        eB = Color.blue(endColor);
        eR = Color.red(endColor);
        eG = Color.green(endColor);
        eA = Color.alpha(endColor);

        cA = (int) (sA + gradientFactor * (eA - sA));
        cB = (int) (sB + gradientFactor * (eB - sB));
        cR = (int) (sR + gradientFactor * (eR - sR));
        cG = (int) (sG + gradientFactor * (eG - sG));

        return Color.argb(cA, cR, cG, cB);
    }

    public void setButtonCenterXOffset(float buttonCenterXOffset) {
        this.mButtonCenterXOffset = buttonCenterXOffset;
    }

    public void setColorGradientFactor(float colorGradientFactor) {
        mColorGradientFactor = colorGradientFactor;
    }

    /**
     * Read when an animation is built, so it applies from the next animation on.
     */
    public void setAnimateDuration(long animateDuration) {
        mAnimateDuration = animateDuration;
    }

    public void setBackgroundColorUnchecked(int backgroundColorUnchecked) {
        this.mBackgroundColorUnchecked = backgroundColorUnchecked;
    }

    public void setBackgroundColorChecked(int backgroundColorChecked) {
        this.mBackgroundColorChecked = backgroundColorChecked;
    }

    public void setButtonColor(int buttonColor) {
        mButtonColor = buttonColor;
    }

    /**
     * 编程切换状态
     *
     * @param check 是否选中
     */
    public void switchCheck(boolean check) {
        // Does nothing when the state already matches, so no animation replays. setChecked comes
        // first because startAnimate measures from the new state.
        if (isChecked() != check) {
            setChecked(check);
            startAnimate();
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Any click listener set earlier on this view is replaced by one that only animates.
        // CompoundButton.performClick toggles the state before calling the click listener, so the
        // animation starts from the new state as startAnimate requires.
        super.setOnCheckedChangeListener(listener);
        // 当手动点击时才开始动画
        if (listener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(v -> startAnimate());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws at once so direct state changes without animation still show the new side and
        // color.
        invalidate();
    }
}
