/*
 * Declares the property sort contract: the presenter loads and saves a SettingSortVo list, and the
 * view shows it, confirms the save and supports refresh.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.view.action.RefreshAction

interface SettingPropertySortContract {
    
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getPropertySort(itemId: Long)
        abstract fun savePropertySort(vos: List<SettingSortVo>)
    }
    
    interface View : BaseView<Any>, RefreshAction {
        fun showPropertySort(vos: List<SettingSortVo>)
        fun callbackSavePropertySort()
    }
}
