/*
 * Declares one callback, onDataEmpty, which returns a LoadingConfig for the implementer to supply.
 */
package com.weldalin.mogu.mvp.view.action

import com.weldalin.mogu.data.doo.LoadingConfig

interface LoadingAction {

    fun onDataEmpty(): LoadingConfig
}
