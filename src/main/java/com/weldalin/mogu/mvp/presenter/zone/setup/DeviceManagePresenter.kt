/*
 * Loads and edits the account's login devices: it fetches the list, switches device verification,
 * renames, deletes and sets the master device. Every request is wrapped in withNet and lifecycle
 * and follows the same subscriber pattern. The dialog shows on start and hides on stop, and
 * success or failure reaches mView only while isActive() holds. Results go back as the changed
 * DeviceDto or flag rather than a fresh list, except for setMasterDevice, which refetches through
 * getLoginDevice.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.data.dto.DeviceManageDto
import com.weldalin.mogu.mvp.model.api.Api

class DeviceManagePresenter : DeviceManageContract.Presenter() {
    
    override fun getLoginDevice() {
        lifecycle(withNet(Api.app().getLoginDevice()))
                .subscribe(Api.get().subscriber(object : ApiFinish2<DeviceManageDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dto: DeviceManageDto) {
                        if (isActive())
                            mView.showLoginDevice(dto)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
    
    override fun toggleVerifyDevice(isVerify: Boolean) {
        lifecycle(withNet(Api.app().toggleVerifyDevice(isVerify)))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dtos: Optional<Void>) {
                        if (isActive())
                            // The view gets the isVerify that was requested, not a value read from
                            // the response, because the response body is Optional<Void>.
                            mView.callbackToggleVerifyDevice(isVerify)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
    
    override fun setMasterDevice(dto: DeviceManageDto.DeviceDto) {
        // Only dto.deviceId is sent, and the rest of the dto is not used here.
        lifecycle(withNet(Api.app().setMasterDevice(dto.deviceId)))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dtos: Optional<Void>) {
                        if (isActive()) {
                            // No View callback exists for this change, so getLoginDevice reloads
                            // the whole list after the toast. The reload is a second request with
                            // its own start and stop dialog calls.
                            mView.showSuccess("主设备已更改")
                            // 刷新
                            getLoginDevice()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
    
    override fun modifyDeviceName(dto: DeviceManageDto.DeviceDto, name: String) {
        lifecycle(withNet(Api.app().setDeviceName(dto.deviceId, name)))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dtos: Optional<Void>) {
                        // The name is written into the caller's dto before the isActive() check,
                        // so the shared object holds the new name even when the view is gone. That
                        // same instance is then passed to the view.
                        dto.name = name   // 更新
                        if (isActive())
                            mView.callbackModifyDeviceName(dto)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
    
    override fun deleteLoginDevice(dto: DeviceManageDto.DeviceDto) {
        lifecycle(withNet(Api.app().deleteLoginDevice(dto.deviceId)))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dtos: Optional<Void>) {
                        if (isActive())
                            // The deleted entry reaches the view as the same dto instance that was
                            // passed in, so the view can match it by reference.
                            mView.callbackDeleteLoginDevice(dto)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
