/*
 * Fetches the contact list from the app API and hands it to the view, showing the loading dialog
 * on start and hiding it on stop.
 */
package com.weldalin.mogu.mvp.presenter.common

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.ContactUsDto
import com.weldalin.mogu.mvp.model.api.Api

class ContactUsPresenter : ContactUsContract.Presenter() {
    override fun getContacts() {
        // lifecycle wraps the request observable and subscriber adapts the ApiFinish2 callbacks;
        // the view is updated only while isActive() holds.
        lifecycle(Api.app().getContactUs())
                .subscribe(subscriber(object : ApiFinish2<List<ContactUsDto>>() {

                    override fun start() {
                        showDialog()
                    }

                    override fun success(vos: List<ContactUsDto>) {
                        if (isActive()) mView.showContacts(vos)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
