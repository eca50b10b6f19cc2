/*
 * Callback through which a chosen VolumeReleaseVo is passed back.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import com.weldalin.mogu.data.vo.VolumeReleaseVo

/**
 * 释放卷
 */
interface VolumeReleaseAction {

    fun selectVolume(vo: VolumeReleaseVo)

}
