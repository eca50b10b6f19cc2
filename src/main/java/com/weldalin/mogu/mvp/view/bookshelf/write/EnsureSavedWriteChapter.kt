/*
 * Gives internal code a bound reference to mWriteChapter, the same result as
 * backWithSavedWriteChapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

internal val WriteChapterFragment.ensureSavedWriteChapter
get() = this::mWriteChapter
