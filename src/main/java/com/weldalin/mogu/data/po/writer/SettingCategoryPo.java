/*
 * Setting category record for the setting_categories table, scoped to a book by bookId.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 设定分类
 */
public class SettingCategoryPo {
    public static final String TABLE_NAME = "setting_categories";
    public long id;
    public Long bookId;

    public String name;
    public Integer sort; // 排序号
}
