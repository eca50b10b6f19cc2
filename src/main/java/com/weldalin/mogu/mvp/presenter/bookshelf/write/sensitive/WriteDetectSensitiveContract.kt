/*
 * Declares the contract for picking sensitive lexicons for detection: the presenter fetches
 * lexicons with the WriteSensitive it is given, and the view shows the resulting
 * SensitiveLexiconDto list.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteSensitive
import com.weldalin.mogu.data.dto.SensitiveLexiconDto

/** 检测时，敏感词库设置 */
interface WriteDetectSensitiveContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        internal abstract fun getSensitiveLexicon(writeSensitive: WriteSensitive)
    }

    interface View : BaseView<Any> {
        fun showSensitiveLexicon(vos: List<SensitiveLexiconDto>)
    }

}
