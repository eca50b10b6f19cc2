package com.weldalin.mogu.data.po.writer;

/**
 * 灵感
 */
public class NotePo {
    public static final String TABLE_NAME = "notes";

    /**
     * Primitive id, so an unset note reads as 0; folderId and sort are boxed and may be null.
     */
    public long id;         // 本地生成的ID
    public String title;    // 标题
    public String content;  // 内容
    public String image;    // 图片(外链)
    public String imageThumb; // 图片(缩略图), 没有则用原图

    public String style; // 样式

    public Integer wordCount; // 字数
    public Long folderId;   // 文件夹  null=不展示也不编辑 -1=回收站
    public Integer sort;    // 排序号

    public Long createdAt;
    public Long updatedAt;

}
