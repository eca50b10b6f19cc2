/*
 * Renders one authorised device per row in the device-management list, picking icons and the name
 * colour from whether the device can sync, and showing master and local badges. Tapping a row
 * opens a bottom option sheet, and each choice is passed to the DeviceManageAction given to the
 * constructor. The sheet lists set-as-master, rename and delete; on the master device, delete is
 * shown but disabled. Renaming goes through an input dialog and deletion through a confirm dialog,
 * so nothing reaches the action until the user answers the second dialog.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.DeviceManageDto.DeviceDto
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.zone.setup.DeviceManageAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 设备管理授权设备
 */
class DeviceManageDelegate(val action: DeviceManageAction) : ItemViewDelegate<DeviceDto, DeviceManageDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_device_manage, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are reused, so every view that depends on the item is set on each bind, in both the
     * syncable and non-syncable branches; skipping one would leave the previous row's colour or
     * icon behind.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: DeviceDto) {
        holder.item = item

        // Assigned exactly once in each branch, so it can stay a val-like local without a default.
        val platformDrawableRes: Int
        if (item.canSync) {
            // An unknown platform string maps to 0, and setImageResource(0) clears the icon rather
            // than keeping the recycled one.
            platformDrawableRes = when (item.platform) {
                "pc" -> R.drawable._icon_equipment_pc
                "ios" -> R.drawable._icon_equipment_ios
                "android" -> R.drawable._icon_equipment_android
                else -> 0
            }
            holder.nameView.setTextColor(Skins.title)

            holder.syncView.setImageResource(R.drawable._icon_equipment_cloud)
        } else {
            platformDrawableRes = when (item.platform) {
                "pc" -> R.drawable._icon_equipment_pc_inactive
                "ios" -> R.drawable._icon_equipment_ios_inactive
                "android" -> R.drawable._icon_equipment_android_inactive
                else -> 0
            }
            holder.nameView.setTextColor(Skins.color(R.color._explain1))

            holder.syncView.setImageResource(R.drawable._icon_equipment_cant_cloud)
        }

        holder.typeView.setImageResource(platformDrawableRes)
        holder.nameView.text = item.name
        holder.timeView.text = item.lastLoginTimeString
        // Both badges are toggled on every bind, so a reused row never keeps a badge from a device
        // it no longer shows.
        Views.visibility(holder.masterView, item.isMaster)
        Views.visibility(holder.localView, item.isLocal)
    }

    /**
     * Child views are found by index, not by id, so item_device_manage must keep this order: type
     * icon, sync icon, name, time, master badge, local badge. Reordering the layout makes these
     * casts throw or bind the wrong view.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var typeView: ImageView
        lateinit var syncView: ImageView
        lateinit var nameView: TextView
        lateinit var timeView: TextView
        lateinit var masterView: TextView
        lateinit var localView: TextView
        init {
            val content = itemView as ViewGroup
            content.setOnClickListener(this)

            typeView = content.getChildAt(0) as ImageView
            syncView = content.getChildAt(1) as ImageView
            nameView = content.getChildAt(2) as TextView
            timeView = content.getChildAt(3) as TextView
            masterView = content.getChildAt(4) as TextView
            // The badge backgrounds are built once per holder, not per bind, because they do not
            // depend on the item.
            masterView.background = DrawableKit.bg(SizeKit.dp2, Skins.color(R.color._masterDevice))
            localView = content.getChildAt(5) as TextView
            localView.background = DrawableKit.bg(SizeKit.dp2, Skins.primary)
        }

        /**
         * Set in onBindViewHolder before the row can be clicked; onClick and the dialog callbacks
         * read it, so they act on the device bound when the sheet was built.
         */
        lateinit var item: DeviceDto


        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            if (!Master.isVip()) return // 非 VIP 不能操作
            // The master device gets no set-master entry, and its delete entry is greyed out and
            // disabled, so only rename can be chosen for it.
            val options = if (item.isMaster) { // 主设备
                arrayOf(
                        BottomOptionDialog.OptionItem(R.id.name, "修改备注"),
                        BottomOptionDialog.OptionItem(R.id.delete, "主设备无法删除").textColor(Color.parseColor("#D2D5DB")).disable()
                )
            } else {
                arrayOf(
                        BottomOptionDialog.OptionItem(R.id.master, "设为主设备"),
                        BottomOptionDialog.OptionItem(R.id.name, "修改备注"),
                        BottomOptionDialog.OptionItem(R.id.delete, "删除设备").textColor(Color.parseColor("#FF7951"))
                )
            }
            BottomOptionDialog.show(action.fragmentManager(),
                    "对 ${item.name} 进行以下操作", options,
                    View.OnClickListener {
                        // Dispatch uses the R.id values given to the OptionItems above, so a new
                        // option needs a matching id here.
                        when (it.id) {
                            R.id.master -> action.setMaster(item)
                            R.id.name -> BottomInputDialog.show(action.fragmentManager(), "修改设备备注", item.name, "请输入备注名", "备注名", 20,
                                    object : BottomInputDialog.Callback {
                                        override fun onBottomInput(value: String): Boolean {
                                            action.modifyName(item, value)
                                            return true
                                        }
                                    })
                            // Delete is not sent straight to the action; it waits for the result
                            // of this danger-styled confirm dialog.
                            R.id.delete -> ConfirmDialog.newInstance("删除设备", "该设备删除后，下次登录墨咕需要进行\n账号验证，是否确认删除？", "取消", "删除")
                                    .danger()
                                    .setCallback(object : ConfirmDialog.Callback {
                                        override fun onConfirm(tag: String, cancel: Boolean) {
                                            if (cancel) action.delete(item)
                                        }
                                    })
                                    .show(action.fragmentManager())
                        }
                    })
        }
    }
}
