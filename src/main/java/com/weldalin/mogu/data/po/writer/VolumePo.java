/*
 * Volume record for the volumes table within a book, with name, intro, trash time and sort order.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 分卷
 */
public class VolumePo {
    public static final String TABLE_NAME = "volumes";

    public long id;
    public Long bookId;

    public String name;
    public String intro;

    public Long trashedAt;
    public Integer sort; // 排序号
}
