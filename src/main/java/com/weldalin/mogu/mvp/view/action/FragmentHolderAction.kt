package com.weldalin.mogu.mvp.view.action

import androidx.fragment.app.Fragment

/**
 * 托管 Fragment
 * 但不直接提供 Fragment 能力
 */
interface FragmentHolderAction {

    /**
     * Returns the held fragment so callers can reach what it offers themselves.
     */
    fun fragment(): Fragment
}
