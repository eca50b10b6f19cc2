/*
 * Lists what a chapter-writing screen offers to its parts. These include inserting or replacing
 * text and highlights, renaming, switching, creating and deleting chapters, importing from TXT,
 * and a set of update calls that reapply one editor or feature setting each. It combines the
 * activity, fragment and holder action interfaces, so a single implementer serves all of those
 * roles.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.sellarel.writer.highlight.Highlight
import com.weldalin.mogu.data.doo.WriteChapter
import com.weldalin.mogu.mvp.view.action.ActivityAction
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.FragmentActivityHolderAction
import com.weldalin.mogu.mvp.view.action.FragmentHolderAction

interface WriteChapterAction : ActivityAction, FragmentAction, FragmentHolderAction, FragmentActivityHolderAction {

    val writeChapter: WriteChapter

    /**
     * cursorOffset defaults to null, so callers may pass only the text.
     */
    fun insertText(text: String, cursorOffset: Int? = null)

    fun setContent(content: String)

    fun setContentHighlight(highlights: List<Highlight>)

    fun modifyTitle()

    fun switchChapter(chapterLocation: String)

    fun createNewChapter()

    fun deleteChapter()

    fun onClickMoreSetup()

    fun importFromTxt()

    /**
     * This call and updateWriteSensitive take an init flag that defaults to false, so ordinary
     * calls can omit it.
     */
    fun updateWriteCorrect(init: Boolean = false)

    fun updateWriteSensitive(init: Boolean = false)

    fun updateWriteSymbol()

    fun updateWriteFee(fee: Float)

    fun updateEditTextFont()

    fun updateEditTextSize()

    fun updateEditTextColor()

    fun updateEditBackground()

    fun updateEditLineSpace()

    fun updateEditPadding()

    fun updateComposing()

    fun updateFunAutoRotate()

    fun updateFunWordsDisplay()

    fun updateFunShareDisplay()

    fun updateFunQuickInput()

    fun updateFunKeepLight()

    fun updateFunWriteSpeed()

    fun updateFunWriteSymbol()

    fun updateEditUnderline()

}
