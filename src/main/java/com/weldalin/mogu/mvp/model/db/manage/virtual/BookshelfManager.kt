/*
 * Builds the mixed lists of groups and books shown on a bookshelf, in three shapes: a light one, a
 * detailed one and an operate one. At the top level (group id 0) each builder first folds the
 * cover rows from GroupManager into one entry per group, then appends the books for that place
 * from BookManager. The combined list is then sorted with the place types' own comparison. Inside
 * a group, only its books are listed.
 */
package com.weldalin.mogu.mvp.model.db.manage.virtual

import com.weldalin.mogu.data.vo.BookshelfBook
import com.weldalin.mogu.data.vo.BookshelfBookDetail
import com.weldalin.mogu.data.vo.BookshelfGroup
import com.weldalin.mogu.data.vo.BookshelfGroupDetail
import com.weldalin.mogu.data.vo.BookshelfGroupItem
import com.weldalin.mogu.data.vo.BookshelfPlace
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.data.vo.OperateGroup
import com.weldalin.mogu.data.vo.OperatePlace
import com.weldalin.mogu.mvp.model.db.dao.BookshelfDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Manager
import com.weldalin.mogu.tool.util.BookUtil
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.WriteUtil

object BookshelfManager : Manager() {

    fun dao(): BookshelfDao = DocumentHolder.get().bookshelfDao()

    /**
     * 获取书架介质
     */
    fun getBookPlace(groupId: Long = 0): MutableList<BookshelfPlace> {
        val list = mutableListOf<BookshelfPlace>()
        // Groups appear only at the top level; a non-zero id lists just the books of that group.
        if (groupId == 0L) {
            // 获取书架所有分组的封面
            val covers = GroupManager.getByBookshelf()
            var group: BookshelfGroup? = null
            var index = -1
            for (cover in covers) {
                // A new entry starts whenever the id changes, so cover rows of one group must
                // arrive next to each other. If an id reappears after another group's rows, a
                // second entry for it is added.
                if (group == null || group.id != cover.id) {
                    group = BookshelfGroup(cover.id, cover.sort, cover.name, arrayOfNulls(4))
                    list.add(group)
                    index = -1
                }
                // 最多4张封面
                if (index < 3 && cover.cover != null) {
                    group.covers[++index] = BookUtil.getCoverThumb(cover.cover)
                }
            }
        }

        // 获取书
        val books = BookManager.getByBookshelf(groupId)
        // 封装
        for (book in books) {
            list.add(BookshelfBook(
                    book.id, book.sort, book.name,
                    BookUtil.getCoverThumb(book.cover)))
        }

        // Groups and books are added in two separate passes, so this sort, not the order of
        // adding, decides what the shelf shows.
        list.sort()
        return list
    }

    /**
     * 获取书架介质(详细)
     */
    fun getBookPlaceDetail(groupId: Long = 0): MutableList<BookshelfPlace> {
        val list = mutableListOf<BookshelfPlace>()
        if (groupId == 0L) {
            // 获取书架所有分组的封面
            val covers = GroupManager.getByBookshelf()
            var group: BookshelfGroupDetail? = null
            for (cover in covers) {
                if (group == null || group.id != cover.id) {
                    group = BookshelfGroupDetail(cover.id, cover.sort, cover.name, mutableListOf())
                    list.add(group)
                }
                // Unlike the light list, every covered row is kept with its book id, with no cap
                // of four. A group whose rows all lack covers ends up with an empty list.
                if (cover.cover != null) {
                    group.books.add(BookshelfGroupItem(
                            cover.bookId, BookUtil.getCoverThumb(cover.cover)))
                }
            }
        }

        // 获取书
        val books = BookManager.getByBookshelf(groupId)
        // 封装
        for (book in books) {
            // This makes one extra lookup per book. The word count gets a "字" suffix, a missing
            // chapter name shows as "无", and the last write time is shown as yyyy.MM.dd HH:mm
            // while the raw value is also passed along.
            val record = BookManager.getBookLatestChapter(book.id)
            list.add(BookshelfBookDetail(
                    book.id, book.sort, book.groupId, book.name,
                    BookUtil.getCoverThumb(book.cover),
                    WriteUtil.formatBookWords(record.words) + "字",
                    record.chapterName ?: "无",
                    DateTimeUtil.string(WriteUtil.parseLastTime(book.lastWrite), "yyyy.MM.dd HH:mm"),
                    book.lastWrite
            ))
        }

        list.sort()
        return list
    }

    /**
     * 获取运营介质
     */
    fun getOperatePlace(groupId: Long = 0): MutableList<OperatePlace> {
        val list = mutableListOf<OperatePlace>()
        if (groupId == 0L) {
            // 获取书架所有分组的封面
            val covers = GroupManager.getByBookshelf()
            var group: OperateGroup? = null
            var index = -1
            for (cover in covers) {
                // The grouping and the four-cover cap work the same as in getBookPlace, but the
                // entries are OperateGroup and OperateBook.
                if (group == null || group.id != cover.id) {
                    group = OperateGroup(cover.id, cover.name, cover.sort, arrayOfNulls(4))
                    list.add(group)
                    index = -1
                }
                // 最多4张封面
                if (index < 3 && cover.cover != null) {
                    group.covers[++index] = BookUtil.getCoverThumb(cover.cover)
                }
            }
        }

        // 获取书
        val books = BookManager.getByBookshelf(groupId)
        // 封装
        for (book in books) {
            list.add(OperateBook(
                    book.id, book.name, book.sort,
                    BookUtil.getCoverThumb(book.cover)))
        }

        list.sort()
        return list
    }

    /**
     * 获取指定位置最大顺序数
     */
    fun getBookPlaceMaxSort(groupId: Long): Int {
        // Id 0 asks the dao for the highest sort value on the top shelf; any other id asks for the
        // highest within that group.
        return if (groupId == 0L) dao().queryMaxSortByBookshelf()
               else dao().queryMaxSortByBookGroup(groupId)
    }

}
