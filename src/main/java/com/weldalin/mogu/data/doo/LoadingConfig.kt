/*
 * Describes a loading or error placeholder: image, message, an optional action label with its
 * task, and whether touches are intercepted.
 */
package com.weldalin.mogu.data.doo

import androidx.annotation.DrawableRes
import com.weldalin.mogu.R

class LoadingConfig(@DrawableRes var image: Int, var info: String,
                    var action: String? = null, var actionTask: Runnable? = null,
                    var interceptTouch: Boolean = true) {
    companion object {
        fun error(error: String) = LoadingConfig(R.drawable.pic_none_network, error)
    }
}
