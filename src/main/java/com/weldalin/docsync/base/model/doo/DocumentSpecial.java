/*
 * Builds a Document with its attribute values from a DocumentEntity. fromEntity resolves each
 * attribute mark through the DocSync registry, restores numeric types and wraps each value in a
 * DocumentAttr, then copies the entity's header fields and status.
 */
package com.weldalin.docsync.base.model.doo;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.DocSync;
import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * A document with the attribute values it carries.
 */
public class DocumentSpecial extends Document {
    public List<DocumentAttr> attrs;

    public DocumentSpecial(String sid, Long cid, int type, long change, long sequence, List<DocumentAttr> attrs) {
        super(null, sid, cid, type, change, sequence);
        this.attrs = attrs;
    }

    /**
     * Resolves each "type;mask" mark against the registered types. JSON reads every number as a
     * Double, so numbers are turned back into the mark's Integer or Long.
     */
    public static DocumentSpecial fromEntity(DocSync sync, DocumentEntity entity) throws DocSyncException {
        // A null attrs array gives an empty list, never a null one.
        List<DocumentAttr> attrs = new ArrayList<>(entity.attrs == null ? 0 : entity.attrs.length);
        if (entity.attrs != null) {
            for (DocumentEntityAttr a : entity.attrs) {
                String[] mark = a.mark.split(";");
                // A mark needs exactly one ';'; for example, "3;16" gives type 3 and mask 16.
                // Non-numeric parts throw NumberFormatException from parsing rather than
                // DocSyncException.
                if (mark.length != 2) {
                    throw new DocSyncException(ErrorCode.DOC_UNREGISTER, "mark无效:" + a.mark);
                }
                AttrMark attrMark = sync.getDocumentAttrMark(Integer.parseInt(mark[0]), Long.parseLong(mark[1]));
                Object value = a.value;
                if (value instanceof Number) {
                    // For example, 5.0 becomes Integer 5 for an Integer mark; numbers for any
                    // other mark keep their type.
                    if (attrMark.typeInteger()) {
                        value = ((Number) value).intValue();
                    } else if (attrMark.typeLong()) {
                        value = ((Number) value).longValue();
                    }
                }
                attrs.add(new DocumentAttr(attrMark, value, a.md5));
            }
        }
        DocumentSpecial special = new DocumentSpecial(entity.sid, entity.cid, entity.type, entity.change, entity.sequence, attrs);
        // Set separately because the constructor passes null for status.
        special.status = entity.status;
        return special;
    }
}
