/*
 * Callback through which a parent visibility fragment pushes its visibility changes to its
 * children.
 */
package com.weldalin.mogu.app

interface OnFragmentVisibilityChangedListener {
    fun onFragmentVisibilityChanged(visible: Boolean)
}
