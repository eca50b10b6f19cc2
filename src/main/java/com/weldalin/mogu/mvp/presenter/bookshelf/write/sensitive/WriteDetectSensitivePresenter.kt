/*
 * Fetches the sensitive lexicon list from the API and saves results that came from the server
 * through WriteSensitive. It then marks which lexicons are selected, drops the system lexicon and
 * shows the rest on the main thread. Only ApiException failures reach the view.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive

import com.sellarel.fdroid.exception.ApiException
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.doo.WriteSensitive
import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.mvp.model.api.Api
import com.zchu.rxcache.data.ResultFrom

import io.reactivex.android.schedulers.AndroidSchedulers

/** 获取敏感词库 */
class WriteDetectSensitivePresenter : WriteDetectSensitiveContract.Presenter() {

    override fun getSensitiveLexicon(writeSensitive: WriteSensitive) {
        Api.app().getSensitiveLexiconList()
            .lifecycle()
            .map<List<SensitiveLexiconDto>> {
                val list = it.data!!
                // Only remote results are passed to downloadLexicon; a cached result is shown
                // without being stored again.
                if (it.from == ResultFrom.Remote) {
                    writeSensitive.downloadLexicon(list)
                }
                // 标记已选词库，并排除系统词库
                return@map list.filter { dto ->
                    dto.isSelect = writeSensitive.isSelectLexicon(dto.id)
                    dto.name != "系统词库"
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Api.get().subscriber(object : ApiFinish2<List<SensitiveLexiconDto>>() {
                override fun success(dto: List<SensitiveLexiconDto>) {
                    if (isActive()) {
                        mView!!.showSensitiveLexicon(dto)
                    }
                }

                override fun fail(error: Throwable, info: String) {
                    // Any error that is not an ApiException is never shown by the view.
                    if (isActive() && error is ApiException) {
                        mView!!.fail(error, info)
                    }
                }
            }))
    }

}
