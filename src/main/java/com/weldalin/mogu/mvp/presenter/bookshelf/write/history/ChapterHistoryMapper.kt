/*
 * Unwraps a cached chapter history result to its list; null data makes the !! throw inside map, so
 * the stream errors.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.history

import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.zchu.rxcache.data.CacheResult
import io.reactivex.functions.Function

object ChapterHistoryMapper : Function<CacheResult<List<ChapterHistoryDto>>, List<ChapterHistoryDto>> {
    override fun apply(it: CacheResult<List<ChapterHistoryDto>>): List<ChapterHistoryDto> = it.data!!
}
