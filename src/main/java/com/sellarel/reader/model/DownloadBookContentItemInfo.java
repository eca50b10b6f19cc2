/*
 * Plain holder pairing a chapter's numeric id and name with its text.
 */
package com.sellarel.reader.model;

public class DownloadBookContentItemInfo {
    public long id;
    public String name;
    public String content;
}
