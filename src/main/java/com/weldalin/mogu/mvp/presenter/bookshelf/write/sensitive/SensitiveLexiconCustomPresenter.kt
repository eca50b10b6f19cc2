/*
 * Runs custom lexicon reads and edits as FastTask jobs on the IO path and returns the results to
 * the view. create and delete change the caller's list in place, save the whole list through the
 * shared WriteSensitive store, and return that same list so the view can redraw it. Each callback
 * reaches mView only while isActive() is true. onDetach releases the store.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.doo.WriteSensitive

/** 自定词库 */
class SensitiveLexiconCustomPresenter : SensitiveLexiconCustomContract.Presenter() {
    /**
     * This single store is used by all three operations, and onDetach destroys it.
     */
    private val mWriteSensitive = WriteSensitive()

    override fun getLexiconWord() {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                return mWriteSensitive.getCustomLexicon()
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(quickInputList: List<String>) {
                if (isActive()) {
                    mView!!.showLexiconWord(quickInputList)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView!!.fail(error, info)
                }
            }
        }, mView)
    }

    override fun create(lexiconWordList: MutableList<String>, text: String) {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // The word is appended inside the background task, changing the list the caller
                // passed in; add does not check for a word that is already present.
                lexiconWordList.add(text)
                mWriteSensitive.saveCustomLexicon(lexiconWordList)
                return lexiconWordList
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(lexiconWordList: List<String>) {
                if (isActive()) {
                    // The update signal comes before the refreshed list is shown.
                    mView!!.callbackLexiconUpdate()
                    mView!!.showLexiconWord(lexiconWordList)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView!!.fail(error, info)
                }
            }
        }, mView)
    }

    override fun delete(lexiconWordList: MutableList<String>, text: String) {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // remove drops only the first matching entry; if text is absent, the list is
                // unchanged but is still saved.
                lexiconWordList.remove(text)
                mWriteSensitive.saveCustomLexicon(lexiconWordList)
                return lexiconWordList
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(lexiconWordList: List<String>) {
                if (isActive()) {
                    mView!!.callbackLexiconUpdate()
                    mView!!.showLexiconWord(lexiconWordList)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView!!.fail(error, info)
                }
            }
        }, mView)
    }

    override fun onDetach() {
        super.onDetach()
        // The store is released after the base detach logic has run.
        mWriteSensitive.destroy()
    }
}
