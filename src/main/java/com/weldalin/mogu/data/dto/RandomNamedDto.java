/*
 * Points to a downloadable random-name word list and records when it was last updated.
 */
package com.weldalin.mogu.data.dto;

public class RandomNamedDto {
    /** 更新时间 */
    public Long updateAt;
    /** 词库下载地址 */
    public String download;
}
