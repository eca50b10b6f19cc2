/*
 * Declares the login-device screen's view callbacks and the presenter operations on them.
 * setMasterDevice has no matching View callback. DeviceManagePresenter reports it with showSuccess
 * from ToastAction and then reloads the list. The other callbacks receive the affected DeviceDto
 * or the requested flag.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.DeviceManageDto
import com.weldalin.mogu.mvp.view.action.ToastAction

interface DeviceManageContract {
    
    interface View : BaseView<Any>, ToastAction {
        fun showLoginDevice(dto: DeviceManageDto)
        fun callbackToggleVerifyDevice(isVerify: Boolean)
        fun callbackDeleteLoginDevice(dto: DeviceManageDto.DeviceDto)
        fun callbackModifyDeviceName(dto: DeviceManageDto.DeviceDto)
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getLoginDevice()
        abstract fun toggleVerifyDevice(isVerify: Boolean)
        abstract fun modifyDeviceName(dto: DeviceManageDto.DeviceDto, name: String)
        abstract fun deleteLoginDevice(dto: DeviceManageDto.DeviceDto)
        abstract fun setMasterDevice(dto: DeviceManageDto.DeviceDto)
    }
}
