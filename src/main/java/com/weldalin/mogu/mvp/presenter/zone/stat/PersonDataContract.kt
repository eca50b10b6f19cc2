package com.weldalin.mogu.mvp.presenter.zone.stat

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.PersonDataDto

/**
 * 个人数据
 */
interface PersonDataContract {
    // 界面
    interface View : BaseView<Any> {
        /**
         * 展示个人数据
         */
        fun showPersonData(dto: PersonDataDto)
    }

    // 业务处理
    abstract class Presenter : BasePresenter<PersonDataContract.View, Any>() {
        /**
         * 获取个人数据
         */
        abstract fun getPersonData()
    }
}
