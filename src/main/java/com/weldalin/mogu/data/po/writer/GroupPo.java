/*
 * Book group record for the groups table; GroupBook pairs a group row id with a book's id, name,
 * cover and sort order.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 作品分组
 */
public class GroupPo {
    public static final String TABLE_NAME = "groups";

    public long id;
    public String name;
    /** 排序号 **/
    public Integer sort;

    public static class GroupBook {
        public long id;
        public long bookId;
        public String name;
        public String cover;
        public Integer sort;
    }
}
