/*
 * Fragment base: onCreateView stores the view from createView in rootView, and onViewCreated then
 * passes it to initView. Visibility changes from BaseVisibilityFragment become onVisible, which
 * flags the first time, or onInvisible. Toast actions use T.showS.
 */
package com.weldalin.mogu.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

/**
 * App fragment: [createView] makes the root view, [initView] sets it up; [onVisible] and
 * [onInvisible] follow what the user sees (see [BaseVisibilityFragment]).
 */
abstract class BaseFragment<V : BaseView<D>, P : BasePresenter<V, D>, D> : BaseVisibilityFragment<V, P, D>(),
        ToastAction, FragmentAction {
    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var rootView: View
    private var mFirstVisible = true

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    open fun initView(rootView: View) {}

    /** The fragment became visible; [isFirstVisible] only the first time. */
    open fun onVisible(isFirstVisible: Boolean) {}

    open fun onInvisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // createView must not return null; the !! throws if it does.
        rootView = createView(inflater, container, savedInstanceState)!!
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(rootView)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            onVisible(mFirstVisible)
            // The flag belongs to the fragment instance, so a recreated view still gets false. For
            // example, visible, hidden, visible gives onVisible(true), onInvisible,
            // onVisible(false).
            mFirstVisible = false
        } else {
            onInvisible()
        }
    }

    override fun fragmentManager(): FragmentManager = childFragmentManager

    override fun showSuccess(info: String) {
        T.showS(requireContext(), info)
    }

    override fun showWarning(info: String) {
        showSuccess(info)
    }

    /**
     * A null error shows nothing and returns false.
     */
    override fun showError(error: String?): Boolean {
        if (error != null) {
            showSuccess(error)
            return true
        }
        return false
    }
}
