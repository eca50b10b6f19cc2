/*
 * Declares the actions a device management fragment can request for one device: delete, setMaster,
 * or rename.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import com.weldalin.mogu.data.dto.DeviceManageDto
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface DeviceManageAction : FragmentAction {
    fun delete(dto: DeviceManageDto.DeviceDto)

    fun setMaster(dto: DeviceManageDto.DeviceDto)
    /**
     * 修改名称
     */
    fun modifyName(dto: DeviceManageDto.DeviceDto, name: String)
}
