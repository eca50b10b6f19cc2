package com.weldalin.mogu.app

import com.weldalin.mogu.app.core.CorePresenter
import io.reactivex.Observable

/**
 * App presenter: [CorePresenter] with Kotlin helpers.
 */
open class BasePresenter<V : BaseView<D>, D> : CorePresenter<V, D>() {

    /** Binds this observable to the view's lifecycle, see [CorePresenter.lifecycle]. */
    @JvmName("lifecycleOf")
    fun <T> Observable<T>.lifecycle(): Observable<T> = lifecycle(this)
}
