/*
 * Note folder record for the folders table, holding a name, sort order and creation and update
 * times.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 灵感文件夹
 */
public class FolderPo {
    public static final String TABLE_NAME = "folders";

    public long id;     // ID
    public String name; // 名称
    public Integer sort; // 排序

    public Long createdAt;
    public Long updatedAt;
}
