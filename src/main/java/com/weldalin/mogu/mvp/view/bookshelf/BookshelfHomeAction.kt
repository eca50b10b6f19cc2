/*
 * Defines the bookshelf host's callbacks: fragment, self-status and self-profile actions, plus
 * closing the ad layer and showing book creation.
 */
package com.weldalin.mogu.mvp.view.bookshelf

import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.SelfProfileAction
import com.weldalin.mogu.mvp.view.action.SelfStatusAction

interface BookshelfHomeAction : FragmentAction, SelfStatusAction, SelfProfileAction {
    fun onCloseBookshelfAdLayer()

    fun showCreateBook()
}
