/**
 * Stand-in for SmartRefreshLayout 1.x (not served here): wraps one content view and an optional
 * RefreshHeader child. Pulling down at the top past the header height starts a refresh; pulling up
 * at the bottom, or scrolling a RecyclerView content to its end, starts a load-more (unless there
 * is no more data). finishRefresh/finishLoadMore return the layout to None.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    protected boolean mFooterNoMoreData;
    /** Kept for callers; this stand-in never over-scrolls. */
    protected boolean mEnableOverScrollBounce = true;
    protected RefreshState mState = RefreshState.None;
    protected RefreshHeader mRefreshHeader;
    protected View mContent;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    private int mSpinner;
    private float mDownY;
    private final int mTouchSlop;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshHeader header, int backgroundColor) {
            // Here the color becomes the header view's own background and a color of 0 is skipped,
            // whereas the real layout paints that color behind the header itself.
            if (backgroundColor != 0) header.getView().setBackgroundColor(backgroundColor);
            return this;
        }
    };

    /** Scrolling a list down to its end starts a load-more, as a pull-up would. */
    private final RecyclerView.OnScrollListener mAutoLoadMore = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1) && !mFooterNoMoreData && mLoadMoreListener != null
                    && mState == RefreshState.None) {
                setState(RefreshState.Loading);
                mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContent == null) findChildren();
    }

    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
                // The header is told its height from its layout params, so a wrap_content or
                // match_parent header is told 0, along with a maximum drag of 0; the real layout
                // passes sizes it has measured.
                mRefreshHeader.onInitialized(mKernel, Math.max(child.getLayoutParams().height, 0), 0);
            } else if (mContent == null) {
                mContent = child;
                // There is no footer role here: any child after the header and the first content
                // view is measured but never laid out, while the real layout also places a
                // RefreshFooter child.
                if (child instanceof RecyclerView) ((RecyclerView) child).addOnScrollListener(mAutoLoadMore);
            }
        }
    }

    private int headerHeight() {
        return mRefreshHeader == null ? 0 : Math.max(mRefreshHeader.getView().getMeasuredHeight(), 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child == mContent) {
                w = child.getMeasuredWidth();
                h = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        if (mContent != null) {
            mContent.layout(left, top + mSpinner, left + mContent.getMeasuredWidth(), top + mSpinner + mContent.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View v = mRefreshHeader.getView();
            int hTop = top + Math.max(mSpinner, 0) - v.getMeasuredHeight();
            v.layout(left, hTop, left + v.getMeasuredWidth(), hTop + v.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private boolean canPullDown(float dy) {
        return dy > mTouchSlop && mRefreshListener != null && mState == RefreshState.None
                && (mContent == null || !mContent.canScrollVertically(-1));
    }

    private boolean canPullUp(float dy) {
        return dy < -mTouchSlop && !mFooterNoMoreData && mLoadMoreListener != null
                && mState == RefreshState.None && (mContent == null || !mContent.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return canPullDown(dy) || canPullUp(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        int threshold = mRefreshHeader == null ? 3 * mTouchSlop : headerHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.None && (canPullDown(dy) || canPullUp(dy))) {
                    setState(dy > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
                }
                if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh) {
                    moveSpinner((int) Math.max(dy / 2, 0), true);
                    setState(mSpinner >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad) {
                    // With no footer, a pull-up only shifts the content up by half the drag; the
                    // real layout shows its footer in that gap.
                    moveSpinner((int) Math.min(dy / 2, 0), true);
                    setState(-mSpinner >= 3 * mTouchSlop ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (mState == RefreshState.ReleaseToLoad) {
                    moveSpinner(0, false);
                    setState(RefreshState.Loading);
                    mLoadMoreListener.onLoadMore(this);
                } else if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad) {
                    moveSpinner(0, false);
                    setState(RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveSpinner(int spinner, boolean dragging) {
        // The offset is applied at once, with no animation, unlike the real layout, which animates
        // the spinner back on release and on finish.
        mSpinner = spinner;
        if (mRefreshHeader != null && spinner >= 0) {
            int h = headerHeight();
            mRefreshHeader.onMoving(dragging, spinner / (float) h, spinner, h, 0);
        }
        requestLayout();
    }

    protected void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mRefreshHeader != null) mRefreshHeader.onStateChanged(this, old, state);
    }

    /** Starts a refresh as if the user had pulled and released. */
    private void startRefresh() {
        if (mState == RefreshState.None) setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        int h = headerHeight();
        moveSpinner(h, false);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, h, 0);
            mRefreshHeader.onStartAnimator(this, h, 0);
        }
        setState(RefreshState.Refreshing);
        mRefreshListener.onRefresh(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            int delay = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(this, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == RefreshState.RefreshFinish) {
                        moveSpinner(0, false);
                        setState(RefreshState.None);
                    }
                }
            }, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            // Loading ends at once, with no footer finish animation or delay, unlike the real
            // finishLoadMore.
            setState(RefreshState.LoadFinish);
            moveSpinner(0, false);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }
}
