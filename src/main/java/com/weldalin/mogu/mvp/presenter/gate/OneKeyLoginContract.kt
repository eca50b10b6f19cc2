/*
 * Pairs the one-key login view with a presenter that logs in from a single login key.
 */
package com.weldalin.mogu.mvp.presenter.gate

interface OneKeyLoginContract {
    interface View : UserLoginContract.View

    abstract class Presenter : UserLoginContract.Presenter<View>() {
        abstract fun oneKeyLogin(loginKey: String)
    }
}
