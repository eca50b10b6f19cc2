/*
 * Writes a new cover string onto the book held by the given BookVo, then posts a bookshelf refresh
 * event.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager

class ModifyCoverTask( private val bookVo: BookVo,
                               private val cover: String) : FastTask<Ignore>() {
     override fun task(): Ignore {
         // 1.修改封面
         BookManager.modifyCover(bookVo.book, cover)
         // Posted after the write, so listeners that reload see the changed cover.
         Events.postBookshelfRefresh()
         return Ignore.instance
     }
 }
