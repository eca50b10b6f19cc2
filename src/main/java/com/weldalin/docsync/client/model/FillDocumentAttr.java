/*
 * Holds a request to fill one document's entity attributes by direct lookup: the document's cid,
 * its type, and the list of attributes to query. `validate` checks each attribute in turn.
 */
package com.weldalin.docsync.client.model;

import com.weldalin.docsync.base.exception.ValidateException;
import com.weldalin.docsync.base.model.doo.DocumentAttr;

import java.util.List;

/**
 * 补充 『文档实体属性』 直查请求对象
 */
public class FillDocumentAttr {
    // 文档cid
    private long cid;
    // 文档类型
    private int type;
    // 文档直查请求属性
    private List<DocumentAttr> attrs;

    public FillDocumentAttr(long cid, int type, List<DocumentAttr> attrs) {
        this.cid = cid;
        this.type = type;
        this.attrs = attrs;
    }

    /**
     * Returns the primitive cid boxed as a `Long`.
     */
    public Long getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public List<DocumentAttr> getDocumentAttrs() {
        return attrs;
    }

    /**
     * 校验数据合法性
     */
    public void validate() throws ValidateException {
        // Stops at the first attribute whose `validate` throws `ValidateException`.
        for (DocumentAttr attr : attrs) {
            attr.validate();
        }
    }

}
