/*
 * Application entry point that initialises FDCore with the AppMain configuration when the process
 * starts.
 */
package com.weldalin.mogu.app

import android.app.Application

import com.sellarel.fdroid.mvp.FDCore
import com.weldalin.mogu.config.AppMain

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FDCore.init(this, AppMain)
    }
}
