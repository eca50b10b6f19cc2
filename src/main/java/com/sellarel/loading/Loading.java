package com.sellarel.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 加载状态视图：into(parent) 得到一个 Status，显示加载中 / 失败 / 空数据时向 parent 加入由
 * Adapter 给出的状态视图（盖在内容之上），加载成功时移除它。
 * 默认实例的 Adapter 在应用启动时由 initDefault 注册。
 */
public class Loading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    public interface Adapter {
        /**
         * The view for a status other than success. convertView is the view shown now, or null.
         */
        View getView(Status loading, View convertView, int status);
    }

    private static volatile Loading sDefault;
    private final Adapter mAdapter;

    public Loading(Adapter adapter) {
        mAdapter = adapter;
    }

    public static void initDefault(Adapter adapter) {
        sDefault = new Loading(adapter);
    }

    public static Loading getDefault() {
        if (sDefault == null) {
            throw new IllegalStateException("Loading.initDefault was not called");
        }
        return sDefault;
    }

    public Status into(ViewGroup parent) {
        return new Status(mAdapter, parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The status view takes these layout params, e.g. those of the content it covers. */
    public Status into(ViewGroup parent, ViewGroup.LayoutParams lp) {
        // ConstraintLayout keeps per-child state in its params, so the status view gets a copy
        if (lp instanceof ConstraintLayout.LayoutParams) {
            lp = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) lp);
        }
        return new Status(mAdapter, parent, lp);
    }

    public static class Status {
        private final Adapter mAdapter;
        private final ViewGroup mParent;
        private final ViewGroup.LayoutParams mLayoutParams;
        private View mView;
        private int mStatus;
        private Object mData;
        private Runnable mRetryTask;

        Status(Adapter adapter, ViewGroup parent, ViewGroup.LayoutParams lp) {
            mAdapter = adapter;
            mParent = parent;
            mLayoutParams = lp;
        }

        public Status withRetry(Runnable task) {
            mRetryTask = task;
            return this;
        }

        public Status showLoading() {
            return show(STATUS_LOADING, null);
        }

        public Status showLoadSuccess() {
            return show(STATUS_LOAD_SUCCESS, null);
        }

        /** Removes the status view after delay ms, unless another status is shown before. */
        public Status showLoadSuccess(long delay) {
            mStatus = STATUS_LOAD_SUCCESS;
            mParent.postDelayed(() -> {
                if (mStatus == STATUS_LOAD_SUCCESS) show(STATUS_LOAD_SUCCESS, null);
            }, delay);
            return this;
        }

        public Status showLoadFailed(Object data) {
            return show(STATUS_LOAD_FAILED, data);
        }

        public Status showLoadFailed() {
            return show(STATUS_LOAD_FAILED, null);
        }

        public Status showEmpty(Object data) {
            return show(STATUS_EMPTY_DATA, data);
        }

        public Status showEmpty() {
            return show(STATUS_EMPTY_DATA, null);
        }

        public Context getContext() {
            return mParent.getContext();
        }

        /** The object given with the status shown now (e.g. to showLoadFailed), or null. */
        public Object getData() {
            return mData;
        }

        public int getStatus() {
            return mStatus;
        }

        public void retry() {
            if (mRetryTask != null) mRetryTask.run();
        }

        private Status show(int status, Object data) {
            mStatus = status;
            mData = data;
            View view = status == STATUS_LOAD_SUCCESS ? null : mAdapter.getView(this, mView, status);
            if (view != mView) {
                if (mView != null) mParent.removeView(mView);
                mView = view;
                if (view != null) {
                    if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                    mParent.addView(view, mLayoutParams);
                }
            }
            return this;
        }
    }
}
