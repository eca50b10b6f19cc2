/*
 * Base activity that adds shared behaviour on top of CoreActivity: an optional slide-from-bottom
 * enter and exit animation, guards that finish the screen when login or required route values are
 * missing, toast and prompt helpers, and a runtime permission flow. The permission flow starts in
 * requestPermission and branches to grantedPermission or needPermission. If the user opts to open
 * app settings, a retry is stored in mPermission and onActivityResult runs it on return.
 * Subclasses override the open hooks to react to the outcome.
 */
package com.weldalin.mogu.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.R
import com.weldalin.mogu.app.core.CoreActivity
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.mvp.view.action.UIAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Values
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.android.ActivityEvent

abstract class BaseActivity<V : BaseView<D>, P : BasePresenter<V, D>, D> : CoreActivity<V, P, D>()
         , UIAction, FragmentAction, ToastAction {
    /**
     * This is only ever set to true; null means no custom animation. It must be set before
     * onCreate runs, for example from a subclass initializer, or the enter animation is skipped.
     */
    private var mFromBottom: Boolean? = null

    fun startFromBottom() {
        mFromBottom = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (mFromBottom != null) {
            overridePendingTransition(R.anim.in_from_bottom, R.anim.none)
        }
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        if (mFromBottom != null) {
            overridePendingTransition(0, R.anim.out_to_bottom)
        }
    }

    /**
     * 未登录时关闭当前页面
     *
     * @return true 表示未登录，并且finish
     */
    fun finishWhenUnLogin(): Boolean {
        if (Master.isLogin()) return false
        finish()
        return true
    }

    fun finishWhenEmpty(param: String?): Boolean {
        if (Values.noEmpty(param)) return false
        finish()
        return true
    }

    fun finishWhenEmpty(param: Int?): Boolean {
        // Null and zero both count as empty: 0 finishes and returns true, while 5 returns false.
        if (param != null && param != 0) return false
        finish()
        return true
    }

    fun finishWhenEmpty(param: Long?): Boolean {
        if (param != null && param != 0L) return false
        finish()
        return true
    }

    fun finishWhenNull(param : Any?, callOnCreate : Boolean = false): Boolean {
        if (param == null) {
            // When callOnCreate is true, the superclass onCreate runs with a null bundle first. A
            // subclass that bails out of its own onCreate before calling super still reaches the
            // superclass onCreate this way, skipping this class's animation step.
            if(callOnCreate) super.onCreate(null)
            finish()
            return true
        }
        return false
    }

    fun finishWhenNull(param1 : Any?, param2 : Any?): Boolean {
        // This finishes only when both values are null; one non-null argument is enough to keep
        // the screen open.
        if (param1 == null && param2 == null) {
            finish()
            return true
        }
        return false
    }

    /**
     * Returns null when the launching intent carries no extra under this key.
     */
    fun getRouteString(key: String) = intent.getStringExtra(key)

    override fun fragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Returns the first child of the content frame, which is the root of the layout set with
     * setContentView. It throws if there is no child or the child is not a ViewGroup.
     */
    open fun getActivityViewGroup(): ViewGroup = window.decorView.findViewById<View>(android.R.id.content).let { it as ViewGroup }.getChildAt(0) as ViewGroup

    override fun showSuccess(info: String) {
        T.showS(this, info)
    }

    override fun showWarning(info: String) {
        showSuccess(info)
    }

    override fun showError(error: String?): Boolean {
        // Returns true only when a message was actually shown, so callers can tell whether an
        // error was present.
        if (error != null) {
            showSuccess(error)
            return true
        }
        return false
    }

    /**
     * 提示弹窗
     */
    @JvmOverloads
    fun prompt(content : String, cancelable : Boolean = true, callback : PromptDialog.Callback? = null) {
        // The dialog is always shown under the tag prompt, and the callback is attached only when
        // one is given.
        PromptDialog.newInstance("温馨提示", content, "知道了", cancelable)
                .also { if (callback != null)it.setCallback(callback) }
                .show(supportFragmentManager, "prompt")
    }

    open fun name() : String? {
        return null
    }

    override fun preInitView() {

    }

    override fun initView() {

    }

    override fun initPresenter(): P? {
        return null
    }

    /**
     * 从设置页返回后重新申请权限
     */
    internal var mPermission : Runnable? = null
    /**
     * requestEachCombined emits one Permission that summarises all requested permissions. The
     * subscription is dropped on DESTROY, so no dialog or hook runs after the activity is
     * destroyed.
     */
    fun requestPermission(title : String, content : String, tag : String, force : Boolean, vararg permissions : String?) {
        RxPermissions(this).requestEachCombined(*permissions)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : FastTask.Result<Permission>() {
                    override fun success(permission: Permission) {
                        if (permission.granted) {
                            // 权限成功拿到
                            grantedPermission(tag)
                        } else {
                            // 至少有一个权限拿不到
                            needPermission(permission.shouldShowRequestPermissionRationale, title, content, tag, force, *permissions)
                        }
                    }
                })
    }

    open fun needPermission(shouldShowRequestPermissionRationale : Boolean, title: String, content : String, tag: String, force: Boolean, vararg permissions: String?) {
        // Confirming with goToSettings stores a retry and opens this app's details screen with
        // request code 9999. Any other confirm reports denial through deniedPermission.
        ConfirmDialog.newInstance(title, content, "取消", "好的", !force)
                .also {
                    it.setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(text: String?, goToSettings: Boolean) {
                            if (goToSettings) {
                                // The retry repeats the request with the original arguments and
                                // then clears itself, so it runs at most once per trip to
                                // settings.
                                mPermission = Runnable {
                                    requestPermission(title,content,tag,force, *permissions)
                                    mPermission = null
                                }
                                Intent().also {
                                    it.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    it.data = Uri.fromParts("package", packageName, null)
                                    startActivityForResult(it, 9999)
                                }
                            } else deniedPermission(tag)
                        }
                    })
                }
                .showOne(supportFragmentManager, tag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPermission?.let {
            // Only the settings request code triggers the retry; any other result leaves the
            // pending retry in place.
            if (requestCode == 9999)it.run()
        }
    }

    /**
     * 请求权限成功
     */
    open fun grantedPermission(tag : String) {

    }

    /**
     * 请求权限失败
     */
    open fun deniedPermission(tag : String) {

    }
}
