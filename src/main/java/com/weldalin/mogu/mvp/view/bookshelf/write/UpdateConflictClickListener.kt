/*
 * On click, passes ensureSaved a block that opens ChapterConflictActivity for the chapter id in
 * mWriteChapter's writeContext.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.view.View
import com.weldalin.mogu.mvp.view.bookshelf.write.conflict.ChapterConflictActivity

internal class UpdateConflictClickListener(private val fragment: WriteChapterFragment): View.OnClickListener {
    override fun onClick(v: View) = fragment.ensureSaved {
        // The context is taken when the block runs, not when the listener is built.
        val context = fragment.requireContext()
        ChapterConflictActivity.start(context, fragment.mWriteChapter.writeContext.chapterId)
    }
}
