/*
 * Declares the custom sensitive-word lexicon screen contract: the presenter loads, adds and
 * removes words, and the view receives the full word list plus an update signal after every
 * change.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

/** 敏感词库 */
interface SensitiveLexiconCustomContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getLexiconWord()
        // 新增单词
        abstract fun create(lexiconWordList: MutableList<String>, text: String)
        // 删除单词
        abstract fun delete(lexiconWordList: MutableList<String>, text: String)
    }

    interface View : BaseView<Any> {
        fun showLexiconWord(lexiconWordList: List<String>)
        fun callbackLexiconUpdate()
    }
}
