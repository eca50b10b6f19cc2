/*
 * Tracks whether a fragment is really in front of the user by combining the host's resumed state,
 * or a parent fragment's visibility, with the fragment's own isVisible and userVisibleHint. Each
 * lifecycle, hidden, hint or view-attach event calls checkVisibility, which recomputes the
 * combined flag. On a change, it calls onVisibilityChanged and notifies child fragments registered
 * as listeners. Children register with a parent of this class in onAttach and unregister in
 * onDetach, so a parent's change cascades down the tree.
 */
package com.weldalin.mogu.app

import android.content.Context
import android.os.Bundle
import android.view.View

import com.sellarel.fdroid.mvp.FDFragment

/**
 * Des: FDFragment + Activity页面判断
 */
open class BaseVisibilityFragment<V : BaseView<D>, P : BasePresenter<V, D>, D> : FDFragment<V, P, D>() {
    /**
     * 子页面
     */
    private var mListeners: ArrayList<OnFragmentVisibilityChangedListener>? = null

    /**
     * 父页面
     */
    private var mLocalParentFragment: BaseVisibilityFragment<*, *, *>? = null
    private var mLocalParentListener: OnFragmentVisibilityChangedListener? = null
    private var mParentActivityVisible = false
    private var mVisible = false

    /**
     * The list is created on the first registration, and the same listener can be added more than
     * once.
     */
    private fun addOnVisibilityChangedListener(listener: OnFragmentVisibilityChangedListener?) {
        if (listener != null) {
            if (mListeners == null) {
                mListeners = ArrayList()
            }
            mListeners!!.add(listener)
        }
    }

    private fun removeOnVisibilityChangedListener(listener: OnFragmentVisibilityChangedListener?) {
        if (listener != null) {
            if (mListeners != null) {
                mListeners!!.remove(listener)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        if (parentFragment != null && parentFragment is BaseVisibilityFragment<*, *, *>) {
            mLocalParentFragment = parentFragment
            mLocalParentListener = object : OnFragmentVisibilityChangedListener {
                override fun onFragmentVisibilityChanged(visible: Boolean) {
                    checkVisibility(visible)
                }
            }
            mLocalParentFragment?.addOnVisibilityChangedListener(mLocalParentListener)
        }
        // At attach time the view does not exist yet, so isVisible is false and this normally
        // changes nothing. The view attach listener rechecks later.
        checkVisibility(true)
    }

    override fun onResume() {
        super.onResume()
        onActivityVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onActivityVisibilityChanged(false)
    }

    override fun onDetach() {
        // The listener is unregistered before the parent reference is cleared, and the final check
        // still reads the parent's visibility while that reference is set.
        mLocalParentFragment?.removeOnVisibilityChangedListener(mLocalParentListener)
        super.onDetach()
        checkVisibility(false)
        mLocalParentFragment = null
    }

    private fun onActivityVisibilityChanged(visible: Boolean) {
        mParentActivityVisible = visible
        checkVisibility(visible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                checkVisibility(true)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // The listener removes itself on detach, so each created view gets one listener
                // and reports detach only once.
                v.removeOnAttachStateChangeListener(this)
                checkVisibility(false)
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkVisibility(!hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkVisibility(isVisibleToUser)
    }

    private fun checkVisibility(expected: Boolean) {
        // Skips the work when the requested state already holds. Example: after onResume with the
        // view shown, parent true, isVisible true and hint true give mVisible true. A later
        // onPause sets the activity flag to false, so the recheck yields false and dispatches it.
        if (expected == mVisible) {
            return
        }
        val parentVisible: Boolean = if (mLocalParentFragment == null) {
            mParentActivityVisible
        } else {
            mLocalParentFragment!!.isFragmentVisible
        }
        val visible = isVisible && userVisibleHint
        val newVisible = parentVisible && visible

        if (newVisible != mVisible) {
            mVisible = newVisible
            dispatchVisibilityChanged(newVisible)
        }
    }

    private fun dispatchVisibilityChanged(visible: Boolean) {
        onVisibilityChanged(visible)
        if (mListeners != null) {
            for (listener in mListeners!!) {
                listener.onFragmentVisibilityChanged(visible)
            }
        }
    }

    val isFragmentVisible: Boolean
        get() = mVisible

    protected open fun onVisibilityChanged(visible: Boolean) {}
    override fun initPresenter(): P? {
        return null
    }
}
