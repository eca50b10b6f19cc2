/*
 * Requests the font list from the API with the flag set to true and attaches a local file path to
 * each font. The list is then delivered to the view on the main thread, and failures go to the
 * view's fail method while it is active.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.doo.WriteFont
import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.mvp.model.api.Api

import io.reactivex.android.schedulers.AndroidSchedulers

/** 获取字体列表 */
class WriteSetupFontPresenter : WriteSetupFontContract.Presenter() {

    override fun getTextFont() {
        // This presenter passes true to getWriteFont, while WriteSetupFontAllPresenter passes
        // false to the same call.
        Api.app().getWriteFont(true)
            .lifecycle()
            .map<List<WriteFontDto>> {
                // Every dto must have a non-null name, which is used to build its filepath; a null
                // name throws inside map and ends the stream in fail.
                it.forEach { dto ->
                    dto.filepath = WriteFont.getFontPath(dto.name!!)
                }
                return@map it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Api.get().subscriber(object : ApiFinish2<List<WriteFontDto>>() {
                override fun success(dto: List<WriteFontDto>) {
                    if (isActive()) {
                        mView!!.showTextFont(dto)
                    }
                }

                override fun fail(error: Throwable, info: String) {
                    if (isActive()) {
                        mView!!.fail(error, info)
                    }
                }
            }))
    }

}
