/*
 * Declares the contract for editing one setting item and its properties within a category.
 * showSettingItem gives the View a mixed List<Vo>. Each action has its own callback, and most
 * return the SettingItemVo or SettingPropertyVo involved; callbackDeleteItem returns nothing.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.data.vo.SettingPropertyVo
import com.weldalin.mogu.data.vo.Vo

interface CreateSettingItemContract {
    interface View : BaseView<Any> {
        /**返回小项*/
        fun showSettingItem(vos: List<Vo>)

        /**项目保存结果回调*/
        fun callbackSaveItem(item: SettingItemVo)

        /**属性保存结果回调*/
        fun callbackSaveProperty(property: SettingPropertyVo)

        /**小项目被删除时*/
        fun callbackDeleteItem()

        /**属性被删除*/
        fun callbackDeleteProperty(property: SettingPropertyVo)
    }

    /**
     * The save methods take nullable name and intro or content next to the vo. keepItemCreated
     * reports back through cb, a callback with no arguments that returns Unit.
     */
    abstract class Presenter : BasePresenter<View, Any>() {
        /**获取可供填写的小项*/
        abstract fun getSettingItem(itemId: Long)

        /**保持小项为创建状态*/
        abstract fun keepItemCreated(categoryId: Long, item: SettingItemVo, cb: () -> Unit)

        /**保存修改到数据库*/
        abstract fun saveItem(categoryId: Long, item: SettingItemVo, name: String?, intro: String?)

        /**保存（或更新）到数据库*/
        abstract fun saveProperty(categoryId: Long, itemId: Long, property: SettingPropertyVo, name: String?, content: String?)

        /**删除小项*/
        abstract fun deleteItem(item: SettingItemVo)

        /**删除属性*/
        abstract fun deleteProperty(property: SettingPropertyVo)
    }

}
