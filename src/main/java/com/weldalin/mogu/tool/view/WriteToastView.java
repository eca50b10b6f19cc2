/*
 * Abstract draggable banner for the writing screen: subclasses supply its id, background color
 * resource, text and tap action, and it adds an icon and a label. A tap runs onClickText, or
 * restores the banner if it is minimized, and toggleMinimize slides it right until only the icon
 * shows. Dragging moves it vertically within the parent. The last position and minimized state are
 * kept in statics, so instances created later start the same way.
 */
package com.weldalin.mogu.tool.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;

/**
 * 写作界面的toast
 */
public abstract class WriteToastView extends LinearLayout {
    private static boolean DEFAULT_MINIMIZE = false; // 系统默认最小化；这将影响所有实例
    private static Float DEFAULT_Y; // 系统默认位置；这将影响所有实例

    private boolean mIsMinimize = DEFAULT_MINIMIZE; // 当前实例是否最小化
    private int mParentHeight;
    private ImageView mIconView;
    private Animator mAnimator;

    /**
     * Raw screen Y of the last handled touch; raw coordinates are used because the view moves
     * under the finger, which would shift view-relative ones.
     */
    private int mLastY;
    private boolean mIsDrag;

    public WriteToastView(Context context) {
        super(context);
        init(context);
    }

    public WriteToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WriteToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // id(), text() and color() are called from the constructor, before a subclass's own fields
        // are set, so their implementations must not rely on those fields.
        setId(id());
        mIconView = new ImageView(context);
        mIconView.setImageResource(R.drawable._icon_internet_info);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams params = new LayoutParams(SizeKit.dp2px(32), -1);
        addViewInLayout(mIconView, 0, params);

        TextView textView = new TextView(context);
        textView.setText(text());
        textView.setTextSize(10);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addViewInLayout(textView, 1, new LayoutParams(-1, -1));

        // color() is passed to Skins.color as a color resource id.
        int bgColor = Skins.color(color());
        int bgRadius = SizeKit.dp2px(44);
        setBackground(DrawableKit.bg(bgRadius, 0, bgRadius, 0, bgColor));

        setOnClickListener(v -> {
            if (mIsMinimize) {
                // 还原大小
                toggleMinimize();
            } else {
                onClickText(WriteToastView.this);
            }
        });
    }

    public void toggleMinimize() {
        // 状态切换中，不允许点击，否则可能导致两次点击（回到原状）
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // Minimizing slides right by the width minus the icon width, e.g. 400 - 96 = 304 px, so
        // only the icon stays on screen; restoring returns to 0.
        int translationX = mIsMinimize ? 0 : getWidth() - mIconView.getWidth();
        mAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), translationX);
        mAnimator.setDuration(300);
        mAnimator.start();
        // The state flips when the animation starts, not when it ends, and also becomes the
        // default for new instances.
        DEFAULT_MINIMIZE = mIsMinimize = !mIsMinimize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after every layout, so a relayout keeps the dragged position and a newly laid-out
        // instance opens minimized if the last one was.
        super.onLayout(changed, left, top, right, bottom);
        // 恢复上次记录的位置
        if (DEFAULT_Y != null) {
            moveTo(DEFAULT_Y);
        }
        if (mIsMinimize) {
            setTranslationX(getWidth() - mIconView.getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The parent must be a ViewGroup; its height bounds the drag and is read only when this
        // view's size changes.
        mParentHeight = ((ViewGroup) getParent()).getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                int yOffset = y - mLastY;

                // 存在移动距离时才拖动
                int scaleY = (int) Math.sqrt(yOffset * yOffset);
                // The square root of the square is the absolute offset, so any move of at least
                // one whole pixel counts as a drag.
                if (scaleY != 0) {
                    mIsDrag = true; //有滑动事件
                    float newY = getY() + yOffset;
                    // Clamped to the parent: with a parent height of 1000 and a view height of
                    // 100, a new Y of 950 becomes 900.
                    if (newY < 0) {
                        newY = 0;
                    } else if (newY + getHeight() > mParentHeight) {
                        newY = mParentHeight - getHeight();
                    }
                    moveTo(newY);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDrag) {
                    // Pressed state is cleared here because during a drag the lift returns before
                    // super sees it.
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true); //让父类不拦截，自己的onTouch处理
                setPressed(true);
                mIsDrag = false;
                mLastY = y;
                break;
        }

        // Once dragging, events are consumed without super, so no click fires when the finger
        // lifts.
        return mIsDrag || super.onTouchEvent(event);
    }

    private void moveTo(float y) {
        setY(y);
        // Kept in the static so other instances and later layouts reuse it.
        DEFAULT_Y = y;
    }
    
    // --- abstract ---

    public abstract void onClickText(WriteToastView current);

    public abstract int id();
    public abstract int color();
    public abstract String text();
}
