package com.sellarel.reader.model;

/**
 * 目录实体类
 *
 */
public class BookMenuItemInfo {
    // 章节ID(序号)
    public long id;
    // 章节名称(标题)
    public String name;
}
