/*
 * Declares the action a group screen offers for dissolving its group.
 */
package com.weldalin.mogu.mvp.view.bookshelf.group

import com.weldalin.mogu.mvp.view.action.FragmentAction

interface GroupBookAction : FragmentAction {
    
    /**
     * 解散分组
     */
    fun dissolveGroup()
}
