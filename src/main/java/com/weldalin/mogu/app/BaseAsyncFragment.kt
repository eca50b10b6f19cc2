/*
 * Shows an empty FrameLayout as the root at once, then inflates layoutResId() on a background
 * inflater with that frame as the parent. When inflation finishes, the callback adds the real view
 * into the frame and calls initRealView, but only while the fragment is still added.
 * requestPermission asks for all permissions together, drops the subscription at DESTROY, and
 * sends the outcome to grantedPermission(tag) or showError(content).
 */
package com.weldalin.mogu.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.sellarel.fdroid.utils.FastTask
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.android.FragmentEvent

/**
 * Fragment that shows an empty placeholder first and inflates its real layout
 * ([layoutResId]) off the main thread, then hands both to [initRealView].
 */
abstract class BaseAsyncFragment<V : BaseView<D>, P : BasePresenter<V, D>, D> : BaseFragment<V, P, D>() {

    abstract fun layoutResId(): Int

    abstract fun initRealView(placeholderView: ViewGroup, realView: View)

    /**
     * This frame is the placeholder; BaseFragment stores it as rootView and passes it to initView.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

    override fun initView(rootView: View) {
        // attachToRoot is false, so the frame only supplies layout params; the view is added to it
        // in the callback.
        AsyncLayoutInflaterPlus().inflate(requireContext(), layoutResId(), rootView as ViewGroup, false) { view, _, parent ->
            if (isAdded) {
                parent.addView(view)
                initRealView(parent, view)
            }
        }
    }

    fun requestPermission(title: String, content: String, tag: String, force: Boolean, vararg permissions: String) {
        // requestEachCombined emits one combined Permission, granted only when every requested
        // permission is granted.
        RxPermissions(requireActivity()).requestEachCombined(*permissions)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : FastTask.Result<Permission>() {
                    override fun success(permission: Permission) {
                        // A denial shows content as an error toast.
                        if (permission.granted) grantedPermission(tag) else showError(content)
                    }
                })
    }

    /** 请求权限成功 */
    open fun grantedPermission(tag: String) {}
}
