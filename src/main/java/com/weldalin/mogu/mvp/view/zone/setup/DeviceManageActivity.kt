/*
 * Shows the login-device management screen: a switch for new-device verification, the account
 * phone number and a list of logged-in devices. The activity only forwards requests to
 * DeviceManagePresenter and applies what comes back; the presenter answers through showLoginDevice
 * and the callback methods. Row actions from DeviceManageDelegate reach the presenter through the
 * DeviceManageAction methods at the bottom. The verification row stays disabled until the first
 * showLoginDevice call, so initView has to run before any presenter response arrives.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.DeviceManageDto
import com.weldalin.mogu.data.dto.DeviceManageDto.DeviceDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.DeviceManageDelegate
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.setup.DeviceManageContract
import com.weldalin.mogu.mvp.presenter.zone.setup.DeviceManagePresenter
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.UserUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

/**
 * 登录设备管理
 */
class DeviceManageActivity : BaseActivity<DeviceManageContract.View, DeviceManageContract.Presenter, Any>(), DeviceManageContract.View, DeviceManageAction, (View) -> Unit {

    companion object {

        fun start(context: Activity) {
            context.startActivity(Intent(context, DeviceManageActivity::class.java))
        }
    }

    // 新设备验证
    private lateinit var mCheckNewDeviceLayout: ViewGroup
    private lateinit var mCheckNewDeviceView: SwitchButton

    // 手机号
    private lateinit var mPhoneView: TextView

    // 设备列表
    private lateinit var mAdapter: FAdapter<DeviceDto>
    private lateinit var mRV: RecyclerView

    override fun initPresenter() = DeviceManagePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_device_manage)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        val list = findViewById<ViewGroup>(R.id.list)

        // 新设备验证
        mCheckNewDeviceLayout = list.getChildAt(0) as ViewGroup
        // Kept disabled until showLoginDevice supplies the real setting, so the switch can't be
        // toggled from its default state before the server value is known.
        mCheckNewDeviceLayout.isEnabled = false
        mCheckNewDeviceLayout.setOnClickListener(this)
        // The layout under list is read by child position: index 0 is the verification row, 2 the
        // phone row and 4 the device list, so reordering children in activity_device_manage breaks
        // these casts.
        mCheckNewDeviceView = mCheckNewDeviceLayout.getChildAt(1) as SwitchButton

        // 手机号
        mPhoneView = (list.getChildAt(2) as ViewGroup).getChildAt(1) as TextView
        mPhoneView.text = Master.self().accountPhone

        // 设备列表
        mAdapter = FAdapter<DeviceDto>().apply {
            // The delegate gets this activity as its DeviceManageAction, so row buttons end up in
            // setMaster, modifyName and delete below.
            register(DeviceManageDto.DeviceDto::class.java, DeviceManageDelegate(this@DeviceManageActivity))
        }
        mRV = list.getChildAt(4) as RecyclerView
        // Removing the item animator means updateNotify and removeNotify redraw rows without
        // change animations.
        mRV.itemAnimator = null
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Loading starts only after super.init, once the presenter is attached; the result comes
        // back through showLoginDevice.
        refresh()
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when(v.id) {
            R.id.back -> onBackPressed()
            R.id.device -> toggleCheckNewDevice()
        }
    }

    /**
     * 切换新设备验证
     */
    private fun toggleCheckNewDevice() {
        // The switch is not flipped here. Turning verification off needs the dialog's confirmation
        // first, and turning it on is sent at once; in both cases the visible state changes only
        // in callbackToggleVerifyDevice.
        if (mCheckNewDeviceView.isChecked) {
            // 关闭提示
            ConfirmDialog.newInstance("关闭新设备验证", "关闭后，您的墨咕账号可能存在风险，为了您的数据安全，建议您保持开启", "取消", "关闭", Skins.color(R.color._danger), true).setCallback(object: ConfirmDialog.Callback {
                override fun onConfirm(reason: String, isOk: Boolean) {
                    if (isOk) {
                        mPresenter.toggleVerifyDevice(false)
                    }
                }
            }).show(supportFragmentManager)
        } else {
            mPresenter.toggleVerifyDevice(true)
        }
    }

    /**
     * 显示登录设备信息
     * 新设备验证 与 登录设备列表
     */
    override fun showLoginDevice(dto: DeviceManageDto) {
        mCheckNewDeviceLayout.isEnabled = true
        mCheckNewDeviceView.isChecked = dto.isVerify
        mAdapter.setListNotify(dto.devices)
    }

    /**
     * 切换新设备验证回调
     */
    override fun callbackToggleVerifyDevice(isVerify: Boolean) {
        if (isVerify) {
            // Only enabling shows a toast; a confirmed disable just moves the switch.
            showSuccess(" 已启用新设备验证")
        }
        mCheckNewDeviceView.switchCheck(isVerify)
    }

    /**
     * 修改设备名回调
     */
    override fun callbackModifyDeviceName(dto: DeviceDto) {
        // Replaces the matching row in place with the renamed device from the presenter.
        mAdapter.updateNotify(dto)
    }

    override fun callbackDeleteLoginDevice(dto: DeviceDto) {
        // Deleting this device logs the user out instead of removing its row from the list.
        if (dto.isLocal) {
            UserUtil.logout()
        } else {
            mAdapter.removeNotify(dto)
        }
    }
    
    private fun refresh() {
        mPresenter.getLoginDevice()
    }

    override fun name() = "登录设备管理"

    override fun setMaster(dto: DeviceDto) {
        mPresenter.setMasterDevice(dto)
    }

    override fun modifyName(dto: DeviceDto, name: String) {
        mPresenter.modifyDeviceName(dto, name)
    }

    override fun delete(dto: DeviceDto) {
        mPresenter.deleteLoginDevice(dto)
    }
}
