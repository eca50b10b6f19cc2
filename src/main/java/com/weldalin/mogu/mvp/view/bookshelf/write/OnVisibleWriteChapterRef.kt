/*
 * Gives holders get and set access to a fragment's mWriteChapter, and each access goes to the
 * fragment.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.weldalin.mogu.data.doo.WriteChapter

internal class OnVisibleWriteChapterRef(private val fragment: WriteChapterFragment) {

    var writeChapter: WriteChapter
        get() = fragment.mWriteChapter
        set(value) {
            fragment.mWriteChapter = value
        }
}
