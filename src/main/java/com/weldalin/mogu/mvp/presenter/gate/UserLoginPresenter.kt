/*
 * Sends every login and registration request through one shared pipeline in dealResult. Each entry
 * method builds an Api call, wraps it with the presenter's withNet and then lifecycle, and hands
 * the LoginDto stream to dealResult. dealResult stores the login, fetches and stores the profile,
 * then switches to the main thread for the callbacks. On success it runs a caller hook or opens
 * HomeActivity. ACCOUNT_UNREGISTER and DEVICE_CHECK errors go to the contract's presenter and
 * view, and failures reported through fail reach loginFail; all UI work first checks
 * presenter.isActive.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.sellarel.fdroid.exception.ApiException
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.mob.MobSDK
import com.weldalin.mogu.data.dto.LoginDto
import com.weldalin.mogu.data.dto.ProfileDto
import com.weldalin.mogu.data.dto.Response
import com.weldalin.mogu.data.type.ResponseCode
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.dialog.GuguInfoDialog
import com.weldalin.mogu.mvp.view.home.HomeActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class UserLoginPresenter<V : UserLoginContract.View>(val presenter: UserLoginContract.Presenter<V>) {

    fun loginByPassword(account: String, password: String) {
        val request = Api.app().loginByPassword(account, password)
        val observable = presenter.lifecycle(presenter.withNet(request))
        dealResult(observable)
    }

    fun loginByCode(mobileArea: MobileArea, authCode: String) {
        val request = Api.app().loginByCode(mobileArea, authCode)
        val observable = presenter.lifecycle(presenter.withNet(request))
        dealResult(observable)

    }

    fun loginByThird(platform: Int, openId: String) {
        val request = Api.app().loginByThird(platform, openId)
        val observable = presenter.lifecycle(presenter.withNet(request))
        dealResult(observable)
    }

    fun loginByOneKey(key: String) {
        val request = Api.app().loginByOneKey(key)
        val observable = presenter.lifecycle(presenter.withNet(request))
        dealResult(observable)
    }

    fun register(type: Int, area: String, phone: String, nickname: String, password: String, batchId: String, gugu: String, invitationCode: String,
                 platform: Int? = null, openId: String? = null, openName: String? = null, avatar: String? = null, gender: Int?=null) {
        val request = Api.app().register(type, area, phone, nickname, password, batchId, gugu, invitationCode,
                platform, openId, openName, avatar, gender)
        val observable = presenter.lifecycle(presenter.withNet(request))
        // Registration shows GuguInfoDialog instead of the default HomeActivity navigation, and
        // only if the presenter is still active when the profile arrives.
        dealResult(observable) {
            GuguInfoDialog(presenter.context).showNow()
        }
    }

    fun dealResult(observable: Observable<LoginDto>, successHook: (() -> Unit)? = null) {
        observable.doOnNext {
                    onLogin(it)  // LoginDto
                }
                .flatMap {      // ProfileDto
                    Api.app().getProfile()
                }
                .doOnNext {
                    onRefreshProfile(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish<ProfileDto>() {
                    override fun start() {
                        presenter.showDialog()
                    }

                    override fun success(data: ProfileDto) {
                        if (presenter.isActive) {
                            if (successHook != null) {
                                successHook()
                            } else {
                                HomeActivity.start(presenter.context)
                            }
                        }
                    }

                    override fun apiFail(exception: ApiException): Boolean {
                        if (presenter.isActive) {
                            // Both special codes need the exception's response to be a Response,
                            // because their data comes from its extra map; otherwise they fall
                            // through to super.apiFail.
                            if (exception.code == ResponseCode.ACCOUNT_UNREGISTER && exception.response is Response) {
                                presenter.accountUnregister((exception.response as Response).extra)
                                return false
                            } else if (exception.code == ResponseCode.DEVICE_CHECK && exception.response is Response) {
                                val response = (exception.response as Response).optExtra()
                                // The casts expect the extra map to hold both area and phone as
                                // strings; a missing key or a value of another type throws here.
                                val area = response["area"] as String
                                val phone = response["phone"] as String
                                presenter.getView().deviceCheck(MobileArea(area, phone)) {
                                    // The retry resubscribes to the same observable with the same
                                    // successHook, so it runs through the whole pipeline again.
                                    dealResult(observable, successHook)
                                }
                                return false
                            }
                        }
                        return super.apiFail(exception)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (presenter.isActive)
                            presenter.getView().loginFail(info)
                    }

                    // Hides the dialog that start opened, and does so without checking isActive.
                    override fun stop() {
                        presenter.hideDialog()
                    }
                }))
    }

    private fun onLogin(loginDto: LoginDto) {
        agreementPrivacy()
        Master.onLogin(presenter.context, loginDto)
    }

    private fun onRefreshProfile(profileDto: ProfileDto) {
        Master.onLoginProfile(presenter.context, profileDto)
    }

    /**
     * The "agreement" key in AppCache lets the MobSDK policy grant be submitted only once; later
     * logins skip the call while the key is stored.
     */
    fun agreementPrivacy() {
        if (!AppCache.contains("agreement")) {
            MobSDK.submitPolicyGrantResult(true)
            AppCache.putBoolean("agreement", true)
        }
    }

}
