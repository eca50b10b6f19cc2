package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.view.action.RefreshAction

interface ProfileContract {
    interface View : BaseView<Any>, RefreshAction

    /**
     * change() casts value to Int for gender and age and to String for nickname and signature.
     */
    abstract class Presenter : BasePresenter<ProfileContract.View, Any>() {
        /**
         * 修改属性值
         * @param target gender 性别
         * @param target age 年龄
         * @param target nickname 昵称
         * @param target signature 签名
         */
        abstract fun change(target: String, value: Any)
    }
}
