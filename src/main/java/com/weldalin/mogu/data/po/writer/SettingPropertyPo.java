/*
 * Name and value property row for the setting_properties table, linked to a setting item and its
 * book.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 设定属性
 */
public class SettingPropertyPo {
    public static final String TABLE_NAME = "setting_properties";

    public long id;
    public Long bookId;
    public Long itemId;

    public String name; // 属性名
    public String content; // 属性值
    public Integer sort;
}
