/*
 * Text view that, when a touch lifts over one of its compound drawables, tells a listener which
 * side was hit in place of the normal click handling.
 */
package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TextDrawableView extends AppCompatTextView {
    /**
     * Values match the indexes of the getCompoundDrawables array: left, top, right, bottom.
     */
    public static final int WHERE_LEFT = 0;
    public static final int WHERE_TOP = 1;
    public static final int WHERE_RIGHT = 2;
    public static final int WHERE_BOTTOM = 3;
    
    private OnClickDrawableListener mOnClickDrawableListener;

    public TextDrawableView(Context context) {
        super(context);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is tested; down and move events pass straight to the normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            int where;
            // Sides are tested in the order left, top, right, bottom and the first match wins;
            // each hit zone is the padding plus the drawable's intrinsic width (left, right) or height (top, bottom) from that edge.
            if (drawables[0] != null && event.getX() < getPaddingLeft() + drawables[0].getIntrinsicWidth()) {
                where = WHERE_LEFT;
            } else if (drawables[1] != null && event.getY() < getPaddingTop() + drawables[1].getIntrinsicHeight()) {
                where = WHERE_TOP;
            } else if (drawables[2] != null && event.getX() > getWidth() - getPaddingRight() - drawables[2].getIntrinsicWidth()) {
                where = WHERE_RIGHT;
            } else if (drawables[3] != null && event.getY() > getHeight() - getPaddingBottom() - drawables[3].getIntrinsicHeight()) {
                where = WHERE_BOTTOM;
            } else {
                // The touch lifted outside every drawable zone, so it is handled as a plain text
                // view touch, including a normal click.
                return super.onTouchEvent(event);
            }
            if (mOnClickDrawableListener != null) {
                mOnClickDrawableListener.onClickDrawable(this, where);
            }
            // A hit is consumed even when no listener is set, so it never reaches the regular
            // click path.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnClickDrawableListener(OnClickDrawableListener listener) {
        // Clickable follows the listener: a clickable TextView claims ACTION_DOWN and so goes on
        // to receive the ACTION_UP this class tests. Clearing the listener turns clickable off
        // even if it was set elsewhere.
        if (listener == null) {
            if (isClickable()) {
                setClickable(false);
            }
            mOnClickDrawableListener = null;
        } else {
            if (!isClickable()) {
                setClickable(true);
            }
            mOnClickDrawableListener = listener;
        }
    }

    public interface OnClickDrawableListener {
        /**
         * where is one of the WHERE_ constants.
         */
        void onClickDrawable(TextView view, int where);
    }
}
