/*
 * Declares post, which hands a Runnable to the implementer to run.
 */
package com.weldalin.mogu.mvp.view.action

interface UIAction {
    fun post(action: Runnable)
}
