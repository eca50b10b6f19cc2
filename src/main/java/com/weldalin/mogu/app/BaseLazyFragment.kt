/*
 * Inflates getLayoutRes() right away but holds off initView until the fragment first becomes
 * visible with a view present. The bundle from onCreateView is kept so initView gets it later.
 */
package com.weldalin.mogu.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment whose view is set up the first time it is seen.
 */
abstract class BaseLazyFragment<V : BaseView<D>, P : BasePresenter<V, D>, D> : BaseVisibilityFragment<V, P, D>() {
    private var mSavedInstanceState: Bundle? = null
    private var mInitialized = false

    protected abstract fun getLayoutRes(): Int

    protected abstract fun initView(root: View, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mSavedInstanceState = savedInstanceState
        // Reset for each new view, so a recreated view is set up again on its next visible change.
        mInitialized = false
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Visibility changes while there is no view are ignored; the setup waits for a later
        // visible change.
        if (visible && !mInitialized && view != null) {
            mInitialized = true
            initView(requireView(), mSavedInstanceState)
        }
    }
}
