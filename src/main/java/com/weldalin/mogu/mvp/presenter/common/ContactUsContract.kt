/*
 * Declares the contact screen contract: the presenter fetches the contact list and the view
 * receives it through showContacts.
 */
package com.weldalin.mogu.mvp.presenter.common

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.ContactUsDto

/**
 * 联系我们
 */
interface ContactUsContract {
    interface View : BaseView<Any> {
        fun showContacts(vos: List<ContactUsDto>)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getContacts()
    }
}
