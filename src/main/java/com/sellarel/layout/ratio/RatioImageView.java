/*
 * An ImageView that sizes one side from the other using a RatioHelper set up from XML attributes.
 * Each constructor reads the target side and the X/Y terms into the helper. onMeasure takes the
 * measured size of the base side and asks the helper for a spec for the other side before the
 * normal measure. Setters update the helper and request a new layout.
 */
package com.sellarel.layout.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sellarel.layout.R;

/**
 * 按比例显示的ImageView
 */
public class RatioImageView extends AppCompatImageView implements IRatio {

    private RatioHelper helper = null;

    public RatioImageView(Context context) {
        super(context);
        initAttr(context, null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0);
        // Defaults are target 0, which is width-based, and a 1:1 ratio.
        int ratioTarget = t.getInt(R.styleable.RatioImageView_ratioTarget, 0);
        int ratioX = t.getInteger(R.styleable.RatioImageView_ratioX, 1);
        int ratioY = t.getInteger(R.styleable.RatioImageView_ratioY, 1);
        t.recycle();
        helper = new RatioHelper(ratioTarget, ratioX, ratioY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED; for
        // example, a width spec of EXACTLY 300 makes 300 the base width handed to the helper.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int ratioTarget = helper.getRatioTarget();
        // Targets other than 0 and 1 leave both specs as given.
        switch (ratioTarget) {
            case 1:
                // 以高度为基准计算宽度
                widthMeasureSpec = helper.calWidthMeasureSpec(getMeasuredHeight());
                break;
            case 0:
                // 以宽度为基准计算高度
                heightMeasureSpec = helper.calHeightMeasureSpec(getMeasuredWidth());
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getRatioTarget() {
        return helper.getRatioTarget();
    }

    @Override
    public void setRatioTarget(int target) {
        helper.setRatioTarget(target);
        // Each setter requests layout so the next measure pass uses the new value.
        requestLayout();
    }

    @Override
    public int getRatioX() {
        return helper.getRatioX();
    }

    @Override
    public void setRatioX(int ratioX) {
        helper.setRatioX(ratioX);
        requestLayout();
    }

    @Override
    public int getRatioY() {
        return helper.getRatioY();
    }

    @Override
    public void setRatioY(int ratioY) {
        helper.setRatioY(ratioY);
        requestLayout();
    }
}
