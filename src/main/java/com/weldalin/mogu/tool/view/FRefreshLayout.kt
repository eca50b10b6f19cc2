/*
 * Extends SmartRefreshLayout with over-scroll bounce turned off in both constructors, and adds
 * helpers that read its state: one ends whichever of refresh or load-more is running, the others
 * report which is active.
 */
package com.weldalin.mogu.tool.view

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class FRefreshLayout : SmartRefreshLayout {
    constructor(context: Context) : super(context) {
        setEnableOverScrollBounce(false)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setEnableOverScrollBounce(false)
    }

    /**
     * 结束刷新或则加载
     */
    fun finishRefreshOrLoading() {
        // Any other state is left alone, so calling this while nothing runs does nothing.
        when (state) {
            RefreshState.Refreshing -> finishRefresh()
            RefreshState.Loading -> finishLoadMore()
            else -> {}
        }
    }

    fun isRefreshing(): Boolean {
        return state == RefreshState.Refreshing
    }

    fun isLoading(): Boolean {
        return state == RefreshState.Loading
    }

    fun isNoMore(): Boolean {
        // Read from the parent's footer no-more-data flag, not from state.
        return mFooterNoMoreData
    }
}
