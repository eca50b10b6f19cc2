package com.weldalin.docsync.base.model.doo;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.exception.ValidateException;

/**
 * One attribute value of a document; md5 is set when value is a diff patch.
 */
public class DocumentAttr {
    public AttrMark mark;
    public Object value;
    public String md5;

    public DocumentAttr(AttrMark mark) {
        this.mark = mark;
    }

    public DocumentAttr(AttrMark mark, Object value, String md5) {
        this.mark = mark;
        this.value = value;
        this.md5 = md5;
    }

    public void fillValue(Object value) {
        this.value = value;
    }

    public void validate() throws ValidateException {
        mark.validate(value);
    }
}
