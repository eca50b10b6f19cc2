/**
 * Stand-in for skin-support (not served here): remembers the background, text colour, hint
 * colour and image resources a view was inflated with and sets them again through
 * SkinCompatResources on applySkin. Each helper registers its view with SkinCompatManager.
 */
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatHelper {
    private final View mView;
    private final int mBackground;
    private final int mTextColor;
    private final int mHintColor;
    private final int mSrc;

    public SkinCompatHelper(View view, AttributeSet attrs, int defStyleAttr) {
        mView = view;
        mBackground = resId(attrs, defStyleAttr, android.R.attr.background);
        boolean text = view instanceof TextView;
        mTextColor = text ? resId(attrs, defStyleAttr, android.R.attr.textColor) : 0;
        mHintColor = text ? resId(attrs, defStyleAttr, android.R.attr.textColorHint) : 0;
        mSrc = view instanceof ImageView ? resId(attrs, defStyleAttr, android.R.attr.src) : 0;
        SkinCompatManager.register((SkinCompatSupportable) view);
    }

    private int resId(AttributeSet attrs, int defStyleAttr, int attr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, new int[]{attr}, defStyleAttr, 0);
        int id = a.getResourceId(0, 0);
        a.recycle();
        return id;
    }

    /**
     * Sets every nonzero id again, ids of the android framework included; skin-support's helpers
     * drop framework ids and leave those resources as they are.
     */
    public void applySkin() {
        if (mBackground != 0) {
            String type = mView.getResources().getResourceTypeName(mBackground);
            if ("color".equals(type)) mView.setBackgroundColor(SkinCompatResources.getColor(mView.getContext(), mBackground));
            else mView.setBackground(SkinCompatResources.getDrawable(mView.getContext(), mBackground));
        }
        if (mTextColor != 0) {
            ((TextView) mView).setTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColor));
        }
        if (mHintColor != 0) {
            ((TextView) mView).setHintTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mHintColor));
        }
        if (mSrc != 0) {
            ((ImageView) mView).setImageDrawable(SkinCompatResources.getDrawable(mView.getContext(), mSrc));
        }
    }
}
