package com.weldalin.mogu.mvp.view.action

import androidx.fragment.app.FragmentActivity

/**
 * 托管 FragmentActivity
 * 但不直接提供 FragmentActivity 能力
 */
interface FragmentActivityHolderAction {

    /**
     * Returns the held activity so callers can reach what it offers themselves.
     */
    fun fragmentActivity(): FragmentActivity
}
