package com.weldalin.docsync.base.model.dto.common;

/**
 * One attribute: mark is "type;mask", md5 is set when value is a diff patch against the value
 * with that md5.
 */
public class DocumentEntityAttr {
    public String mark;
    public Object value;
    public String md5;

    public DocumentEntityAttr(String mark, Object value, String md5) {
        this.mark = mark;
        this.value = value;
        this.md5 = md5;
    }
}
