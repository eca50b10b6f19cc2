/*
 * Shows a reader page and turns it by drag or tap. startTurn asks the controller to move to the
 * neighbouring page and draw it into the spare bitmap; drags set mOffset, finishTurn animates
 * mOffset to rest or to a full page, and endTurn then either swaps the two bitmaps and calls
 * turnPage, or calls pageCancel. mDirection is the shared state: while it is NONE the controller
 * draws into the current bitmap, otherwise into the incoming one. setPageMode and drawCurPage may
 * be called off the UI thread, so they post their work.
 */
package com.sellarel.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sellarel.reader.model.ReadSettingInfo;

/**
 * 阅读页：两张页面位图，当前页与翻入页。翻页时先由 PageController 把新页画进翻入页，
 * 再按翻页模式动画：SLIDE 左右平移，COVER / SIMULATION 新页被旧页覆盖揭开（带阴影），
 * SCROLL 上下平移（页面无上下留白，首尾相接），NONE 直接换页。动画被拖回时 pageCancel 复原。
 * 点击左侧三分之一上一页，右侧三分之一下一页，中间回调 center。
 */
public class PageView extends View {
    /**
     * Turn directions held in mDirection; NONE also means that no turn is in progress.
     */
    private static final int NONE = 0, NEXT = 1, PRE = 2;

    private PageController mController;
    private PageMode mPageMode = PageMode.COVER;
    private int mBgColor = Color.WHITE;
    private Bitmap mCurBitmap;
    private Bitmap mNextBitmap;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    /**
     * Shadow along the moving page's edge, dark where it touches the page and fading to
     * transparent.
     */
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    private int mDirection = NONE;
    /**
     * Whether releasing the finger restores the page instead of finishing the turn; during a drag
     * it follows the latest move.
     */
    private boolean mCancel;
    /**
     * Signed displacement in px along the turn axis: from 0 to -size for NEXT, from 0 to +size for
     * PRE.
     */
    private float mOffset;
    private float mDownX, mDownY, mLastPos;
    private boolean mMoved;
    /**
     * Whether the gesture begun at ACTION_DOWN may turn pages; this is decided once per gesture.
     */
    private boolean mTouchable;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Creates the controller on the first call; later calls return the same controller and ignore
     * settingInfo.
     */
    public PageController getPageController(ReadSettingInfo settingInfo) {
        if (mController == null) {
            mController = new PageController(this, settingInfo);
        }
        return mController;
    }

    /** May come from the controller's worker: a turn under way is cancelled on the UI thread. */
    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        post(this::abortTurn);
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    /** The bitmap the controller draws into: the incoming page while turning, else the current one. */
    public Bitmap getBgBitmap() {
        return mDirection == NONE ? mCurBitmap : mNextBitmap;
    }

    /**
     * Redraws the current page. Called from the controller's worker too, so it draws on the UI thread.
     */
    public void drawCurPage(final boolean isUpdate) {
        post(() -> {
            // Skipped while a turn is in progress, so the bitmap on screen is not overwritten.
            if (mCurBitmap != null && mController != null && mDirection == NONE) {
                mController.drawPage(mCurBitmap, isUpdate);
            }
        });
    }

    /** Draws the page the controller has just turned to into the incoming bitmap. */
    public void drawNextPage() {
        if (mNextBitmap != null && mController != null) {
            mController.drawPage(mNextBitmap, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A running turn is cancelled before both bitmaps are recreated, because its incoming page
        // was drawn at the old size.
        if (w <= 0 || h <= 0) return;
        abortTurn();
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (mController != null) {
            // The controller learns the new size before the current page is drawn into the new
            // bitmap.
            mController.pageViewInitSuccess(w, h);
            drawCurPage(false);
        }
    }

    private boolean vertical() {
        return mPageMode == PageMode.SCROLL;
    }

    private int size() {
        return vertical() ? getHeight() : getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        if (mCurBitmap == null) return;
        if (mDirection == NONE) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            return;
        }
        int size = size();
        boolean next = mDirection == NEXT;
        if (mPageMode == PageMode.SLIDE || mPageMode == PageMode.SCROLL) {
            // NEXT: the current page leaves towards the start, the new one follows; PRE mirrors it
            drawAt(canvas, mCurBitmap, mOffset);
            drawAt(canvas, mNextBitmap, next ? mOffset + size : mOffset - size);
        } else {
            // COVER, SIMULATION: the upper page moves, the lower one stays
            Bitmap under = next ? mNextBitmap : mCurBitmap;
            Bitmap upper = next ? mCurBitmap : mNextBitmap;
            // For PRE the incoming page slides in from the left; for example, width 1080 and
            // mOffset 300 put it at -780, so 300 px of it show.
            float pos = next ? mOffset : mOffset - size;
            canvas.drawBitmap(under, 0, 0, null);
            drawAt(canvas, upper, pos);
            // The shadow starts at the upper page's right edge and is width/24 + 1 wide, which is
            // 46 px at a width of 1080.
            int edge = (int) pos + getWidth();
            mShadow.setBounds(edge, 0, edge + getWidth() / 24 + 1, getHeight());
            mShadow.draw(canvas);
        }
    }

    private void drawAt(Canvas canvas, Bitmap bitmap, float pos) {
        // SCROLL moves the bitmaps along y; every other mode moves them along x.
        canvas.drawBitmap(bitmap, vertical() ? 0 : pos, vertical() ? pos : 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pos = vertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pages can turn only when no animation runs, the controller is idle and the
                // listener's onTouch returns true; otherwise the rest of the gesture is consumed
                // without effect.
                mTouchable = mAnimator == null && mController != null && !mController.isTaskExecuting()
                        && mController.pageTouchListener != null && mController.pageTouchListener.onTouch();
                mDownX = event.getX();
                mDownY = event.getY();
                mLastPos = pos;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTouchable) return true;
                // d is the signed distance from the down point along the turn axis.
                float d = pos - (vertical() ? mDownY : mDownX);
                if (!mMoved) {
                    // Until the finger leaves the touch slop on either axis, the gesture may still
                    // become a tap.
                    if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                        return true;
                    }
                    mMoved = true;
                    // The first real move fixes the direction: dragging towards the start (left,
                    // or up in SCROLL) turns to the next page. If the controller refuses, the
                    // gesture is dropped.
                    if (!startTurn(d < 0 ? NEXT : PRE)) {
                        mTouchable = false;
                        return true;
                    }
                }
                mCancel = mDirection == NEXT ? pos > mLastPos : pos < mLastPos;
                mLastPos = pos;
                // Clamped so the page cannot move past its rest position the wrong way; for
                // example, NEXT with d = +40 gives 0.
                mOffset = mDirection == NEXT ? Math.min(0, d) : Math.max(0, d);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTouchable) return true;
                if (!mMoved) {
                    int w = getWidth();
                    // A tap in the left third turns back, one in the right third turns forward,
                    // and both animate as completed turns; a tap in the middle goes to center.
                    if (event.getX() < w / 3f) {
                        if (startTurn(PRE)) finishTurn(false);
                    } else if (event.getX() > w * 2 / 3f) {
                        if (startTurn(NEXT)) finishTurn(false);
                    } else {
                        mController.pageTouchListener.center();
                    }
                } else if (mDirection != NONE) {
                    finishTurn(mCancel);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away mid-drag always restores the page.
                if (mTouchable && mDirection != NONE) finishTurn(true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Turns the controller to the next / previous page, which draws it into mNextBitmap. */
    private boolean startTurn(int direction) {
        // mDirection is set before the controller is called, so getBgBitmap gives it mNextBitmap
        // to draw the new page into.
        PageTouchListener l = mController.pageTouchListener;
        mDirection = direction;
        mOffset = 0;
        boolean ok = direction == NEXT
                ? l.allowNextPage() && mController.nextPage(true)
                : l.allowPrePage() && mController.prePage(true);
        if (!ok) mDirection = NONE;
        return ok;
    }

    private void finishTurn(boolean cancel) {
        mCancel = cancel;
        // PageMode.NONE skips the animation and ends the turn at once.
        if (mPageMode == PageMode.NONE) {
            endTurn();
            return;
        }
        int size = size();
        // Animates over 300 ms either back to 0 or a full page away: -size for NEXT, +size for
        // PRE.
        float target = cancel ? 0 : (mDirection == NEXT ? -size : size);
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(300);
        mAnimator.addUpdateListener(a -> {
            mOffset = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before endTurn so that a new gesture can start; a turn cancelled by
                // abortTurn also ends here.
                mAnimator = null;
                endTurn();
            }
        });
        mAnimator.start();
    }

    private void endTurn() {
        // The direction is saved and reset before the controller calls, so any draw they trigger
        // targets the current bitmap.
        int direction = mDirection;
        mDirection = NONE;
        mOffset = 0;
        PageTouchListener l = mController.pageTouchListener;
        // On cancel the bitmaps stay as they are, and the controller and listener are told the
        // turn was cancelled.
        if (mCancel) {
            mController.pageCancel();
            if (l != null) l.cancel();
        } else {
            // On success the incoming bitmap becomes current, and the old one becomes the spare
            // for the next turn.
            Bitmap t = mCurBitmap;
            mCurBitmap = mNextBitmap;
            mNextBitmap = t;
            if (l != null) {
                if (direction == NEXT) l.nextPage();
                else l.prePage();
            }
            mController.turnPage();
        }
        invalidate();
    }

    private void abortTurn() {
        // Acts only mid-turn, and always ends that turn as cancelled.
        if (mDirection != NONE) {
            mCancel = true;
            if (mAnimator != null) mAnimator.cancel(); // ends the turn
            else endTurn();
        }
    }
}
