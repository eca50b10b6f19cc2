/*
 * Gives internal code a bound reference to the fragment's mWriteChapter property.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

internal val WriteChapterFragment.backWithSavedWriteChapter
get() = this::mWriteChapter
