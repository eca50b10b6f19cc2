/*
 * Book record for the books table. create() returns a fresh instance with an empty quickInput and
 * no lastWrite, leaving id and every other field at its default.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 作品
 */
public class BookPo {
    public static final String TABLE_NAME = "books";

    // 本地生成的数字ID
    public long id;

    public String name;
    public String cover;
    public String intro;

    public String quickInput;
    public String lastWrite;
    /** 作品分组 **/
    public Long groupId;
    /** 移入用户的回收站的时间 **/
    public Long trashedAt;
    /** 是否收费 0=否,1=是 **/
    public Integer fee;
    /** 排序号 **/
    public Integer sort;

    public static BookPo create() {
        BookPo book = new BookPo();

        book.quickInput = "";
        book.lastWrite = null;

        return book;
    }
}
