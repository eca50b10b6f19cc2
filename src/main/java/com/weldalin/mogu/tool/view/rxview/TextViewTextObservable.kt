package com.weldalin.mogu.tool.view.rxview

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * Emits a TextView's text on every change (not on subscribe). Changes made inside
 * [runIgnoreTextChanges] are not emitted, and [dispose] stops watching.
 */
open class TextViewTextObservable(private val view: TextView) : Observable<CharSequence>() {
    private var mListener: Listener? = null
    private var mIgnore = false

    override fun subscribeActual(observer: Observer<in CharSequence>) {
        val listener = Listener(observer)
        mListener = listener
        observer.onSubscribe(listener)
        view.addTextChangedListener(listener)
        onAddTextChangedListener()
    }

    /** Called after the text watcher is attached. */
    protected open fun onAddTextChangedListener() {}

    /** Called after the text watcher is removed. */
    protected open fun onRemoveTextChangedListener() {}

    /** Runs block (e.g. setting the loaded text) without emitting the changes it makes. */
    fun runIgnoreTextChanges(block: () -> Unit) {
        mIgnore = true
        try {
            block()
        } finally {
            mIgnore = false
        }
    }

    /** Stops watching the view; nothing is emitted afterwards. */
    fun dispose() {
        mListener?.dispose()
    }

    private inner class Listener(private val observer: Observer<in CharSequence>) : MainThreadDisposable(), TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!isDisposed && !mIgnore) observer.onNext(s)
        }

        override fun afterTextChanged(s: Editable) {}

        override fun onDispose() {
            view.removeTextChangedListener(this)
            onRemoveTextChangedListener()
        }
    }
}
