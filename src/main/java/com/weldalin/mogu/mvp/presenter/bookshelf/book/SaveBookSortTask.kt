/*
 * Renumbers a mixed list of groups and books in list order and writes only the sort values that
 * changed, groups through GroupManager and books through BookManager, then posts a bookshelf
 * refresh.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.data.vo.OperateGroup
import com.weldalin.mogu.data.vo.OperatePlace
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager

import java.util.ArrayList

class SaveBookSortTask( private val places: List<OperatePlace>) : FastTask<Ignore>() {
     override fun task(): Ignore {
         val groupIds = ArrayList<Long>()
         val groupSorts = ArrayList<Int>()
         val bookIds = ArrayList<Long>()
         val bookSorts = ArrayList<Int>()
         var sort = 0
         for (place in places) {
             // Positions are spaced 100 apart, starting at 100. Places with stored sorts 100, 150
             // and 300 are given 100, 200 and 300, so only the second one is written.
             sort += 100 // 间隔100
             if (place.sort != sort) {
                 if (place is OperateGroup) {
                     groupIds.add(place.id)
                     groupSorts.add(sort)
                 } else if (place is OperateBook) {
                     bookIds.add(place.id)
                     bookSorts.add(sort)
                 }
             }
         }
         // 1.更新分组排序
         GroupManager.modifyGroupSort(groupIds, groupSorts)
         // 2.更新书籍排序
         BookManager.modifyBookSort(bookIds, bookSorts)

         // 3.通知书架刷新
         Events.postBookshelfRefresh()
         return Ignore.instance
     }
 }
