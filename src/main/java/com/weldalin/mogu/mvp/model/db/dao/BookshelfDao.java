/*
 * Declares the two highest-sort lookups used for the bookshelf and for a single book group.
 */
package com.weldalin.mogu.mvp.model.db.dao;

public interface BookshelfDao {

    /**
     * 查询书籍排序最大值
     */
    int queryMaxSortByBookshelf();

    /**
     * 查询书籍排序最大值
     */
    int queryMaxSortByBookGroup(long groupId);
}
