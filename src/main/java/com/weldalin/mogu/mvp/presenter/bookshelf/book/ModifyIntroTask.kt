/*
 * Saves a new intro on the BookVo's book through BookManager. Unlike the cover and name tasks, it
 * posts no bookshelf refresh event.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager

class ModifyIntroTask( private val bookVo: BookVo,
                               private val intro: String) : FastTask<Ignore>() {
     override fun task(): Ignore {
         // 1.修改简介
         BookManager.modifyIntro(bookVo.book, intro)
         return Ignore.instance
     }
 }
