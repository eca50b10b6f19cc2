/*
 * Setting item record for the setting_items table, belonging to a book and to a category through
 * categoryId.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 设定条目
 */
public class SettingItemPo {
    public static final String TABLE_NAME = "setting_items";

    public long id;
    public Long bookId;
    public Long categoryId;

    public String name;     // 名称
    public String intro;    // 简介
    public Integer sort;    // 排序号
}
