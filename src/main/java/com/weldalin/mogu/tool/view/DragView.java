/*
 * A FrameLayout the user drags with a finger and that, on release, glides horizontally to the left
 * or right edge of its parent. setWindowManager chooses the mode: without a WindowManager it moves
 * itself with setX/setY inside a layout, and with one it rewrites its WindowManager.LayoutParams,
 * so a view added as a window needs the manager set before it is touched. Bounds come from the
 * parent size captured in onLayout. A listener hears each move and the end of the snap, and show,
 * hide and removeSelf reuse one AnimatorSet for scaling and fading.
 */
package com.weldalin.mogu.tool.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class DragView extends FrameLayout {

    public interface OnDragMoveListener {

        void onDragMoved();

        void onDragMoving(float x, float y);
    }

    /**
     * Parent size in pixels, or screen size when the parent is not a ViewGroup; zero until the
     * first changed layout, and moves are ignored while either is zero.
     */
    private int mParentWidth;
    private int mParentHeight;

    private boolean mAlwaysKeepRight;
    // DownX DownY
    private int mLastX;
    private int mLastY;
    /**
     * 滑动处理
     * mWindowManager 为 null 的情况
     * View在布局中移动
     * mWindowManager 不为 null
     * View 也属于 WindowManager, 处理时需要注意类型
     */
    private boolean mIsDrag;
    /**
     * Shared by show, hide and removeSelf; show and hide cancel a running one before replacing it.
     */
    protected AnimatorSet mAnimator;
    /**
     * Horizontal snap animation started on release; cancelled on detach.
     */
    private ValueAnimator mAnimatorMove;
    private WindowManager mWindowManager;
    private OnDragMoveListener mOnMoveListener;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public void setOnMoveListener(OnDragMoveListener listener) {
        mOnMoveListener = listener;
    }

    public void setAlwaysKeepRight(boolean alwaysKeepRight) {
        mAlwaysKeepRight = alwaysKeepRight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            ViewParent vg = getParent();
            if (vg instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vg;
                mParentHeight = parent.getHeight();
                mParentWidth = parent.getWidth();
            } else {
                // 父控件不是 ViewGroup 时取屏幕宽/高
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mParentWidth = metrics.widthPixels;
                mParentHeight = metrics.heightPixels;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view moves under the finger, so
        // view-relative coordinates would shift with every step.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from intercepting the gesture once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                mIsDrag = false;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mParentHeight <= 0 || mParentWidth <= 0) {
                    mIsDrag = false;
                    break;
                }
                mIsDrag = true;
                // Offsets are from the previous event, not the down point, since mLastX/mLastY are
                // updated after each move.
                final int dx = x - mLastX;
                final int dy = y - mLastY;
                final int distance = (int) Math.sqrt(dx * dx + dy * dy);
                if (distance == 0) {
                    mIsDrag = false;
                    break;
                }
                float targetX = getTargetX() + dx;
                float targetY = getTargetY() + dy;
                // Clamps to the parent: with a parent 1080 wide and a view 200 wide, a target x of
                // 950 becomes 880 and a negative one becomes 0.
                if (targetX < 0F) {
                    targetX = 0F;
                } else if (targetX > mParentWidth - getWidth()) {
                    targetX = mParentWidth - getWidth();
                }
                if (targetY < 0F) {
                    targetY = 0F;
                } else if (targetY + getHeight() > mParentHeight) {
                    targetY = mParentHeight - getHeight();
                }
                moveTo(targetX, targetY);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the right edge (parent width minus view width) when alwaysKeepRight is
                // set or the finger lifts at or right of the parent's middle, otherwise to 0;
                // lifting at x 600 in a 1080-wide parent snaps to 880. The start value is the
                // current x in either mode.
                if (isDrag()) {
                    setPressed(false);
                    mAnimatorMove = ValueAnimator.ofFloat(mWindowManager == null ? getTargetX() : ((WindowManager.LayoutParams) getLayoutParams()).x, mAlwaysKeepRight || x >= mParentWidth / 2
                            ? mParentWidth - getWidth()
                            : 0);
                    mAnimatorMove.addUpdateListener(animation -> {
                        float value = (float) animation.getAnimatedValue();
                        if (mWindowManager == null) {
                            setX(value);
                        } else {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                            params.x = (int) value;
                            updateViewLayout(params);
                        }
                    });
                    mAnimatorMove.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mOnMoveListener != null) {
                                mOnMoveListener.onDragMoved();
                            }
                        }
                    });
                    mAnimatorMove.setInterpolator(new DecelerateInterpolator());
                    mAnimatorMove.setDuration(300);
                    mAnimatorMove.start();
                }
                break;
        }
        // 可滑动 or 拦截事件
        return isDrag() || super.onTouchEvent(event);
    }

    private void moveTo(float targetX, float targetY) {
        if (mWindowManager == null) {
            setX(targetX);
            setY(targetY);
        } else {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            params.x = (int) targetX;
            params.y = (int) targetY;
            updateViewLayout(params);
        }
        if (mOnMoveListener != null) {
            mOnMoveListener.onDragMoving(targetX, targetY);
        }
    }

    /**
     * Counts as a drag during a move and also whenever the view rests away from both side edges,
     * so a tap on a view left mid-way is consumed and triggers a snap instead of a click.
     */
    private boolean isDrag() {
        return mIsDrag ||
                // 不在左右边界
                getTargetX() != 0F && getTargetX() != mParentWidth - getWidth();
    }

    /**
     * Position in the active mode: the view's x in a layout, or the window's LayoutParams x when a
     * WindowManager is set.
     */
    public float getTargetX() {
        return mWindowManager == null ? getX() : ((WindowManager.LayoutParams) getLayoutParams()).x;
    }

    public float getTargetY() {
        return mWindowManager == null ? getY() : ((WindowManager.LayoutParams) getLayoutParams()).y;
    }

    /**
     * Cancels a running show or hide, then after a 300 ms delay scales and fades from the current
     * values to full over 300 ms. The view becomes visible only when the set starts after the
     * delay, and cancelling a running hide still fires its end callback, setting GONE first.
     * Always returns true.
     */
    public boolean show() {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        mAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1.0F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1.0F);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.playTogether(scaleX, scaleY, alpha);
        mAnimator.setDuration(300);
        mAnimator.setStartDelay(300);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        mAnimator.start();
        return true;
    }

    public void hide() {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        // Same timing in reverse: after the delay the view shrinks and fades to zero, and only at
        // the end is it set GONE.
        mAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.0F);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.playTogether(scaleX, scaleY, alpha);
        mAnimator.setStartDelay(300);
        mAnimator.setDuration(300);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        mAnimator.start();
    }

    /**
     * Shrinks from full scale and fades out, then removes the view from its ViewGroup parent or,
     * for a window, from the WindowManager; without animation the removal is immediate, and a
     * detached view is left alone.
     */
    public void removeSelf(boolean animated) {
        if (animated) {
            mAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1, 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.playTogether(scaleX, scaleY, alpha);
            mAnimator.setDuration(300);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束后延后移除自身
                    post(() -> {
                        // Posted so the removal runs after the end callback returns rather than
                        // inside the animator's dispatch.
                        if (isAttachedToWindow()) {
                            ViewParent parent = getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup vg = (ViewGroup) parent;
                                vg.removeView(DragView.this);
                            } else if (parent != null && mWindowManager != null) {
                                mWindowManager.removeView(DragView.this);
                            }
                        }
                    });
                }
            });
            mAnimator.start();
        } else {
            if (isAttachedToWindow()) {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) parent;
                    vg.removeView(DragView.this);
                } else if (parent != null && mWindowManager != null) {
                    mWindowManager.removeView(DragView.this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops animators so they no longer write positions or layout params for a detached view.
        if (mAnimatorMove != null && mAnimatorMove.isStarted()) {
            mAnimatorMove.cancel();
        }
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
    }

    private void updateViewLayout(WindowManager.LayoutParams params) {
        try {
            mWindowManager.updateViewLayout(this, params);
        } catch (IllegalArgumentException e) {
            // 视图未挂载到 WindowManager 时忽略
        }
    }
}
