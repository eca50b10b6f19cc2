/*
 * Callback for the sensitive-word detection screen when a lexicon is selected or deselected,
 * combined with ToastAction and FragmentAction.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.sensitive

import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

interface WriteDetectSensitiveAction : ToastAction, FragmentAction {
    fun onSelectLexicon(isSelect: Boolean, dto: SensitiveLexiconDto)
}
