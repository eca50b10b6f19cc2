/*
 * Converts between in-memory document lists and the arrays carried by the transfer objects, one
 * element per document at the same index. The basic conversions copy only status, sid, cid, type,
 * change and sequence. The entity conversions also carry attributes: on the way out each
 * attribute's mark is flattened to text, and on the way in each entity goes through
 * DocumentSpecial.fromEntity, whose DocSyncException stops the whole conversion.
 */
package com.weldalin.docsync.base.uitl;

import com.weldalin.docsync.base.DocSync;
import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.model.dto.common.DocumentEntityAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the documents and their transfer arrays, order kept.
 */
public class DocumentUtil {

    /**
     * The array is sized to the list and filled by index, so an empty list gives an empty array.
     * Attributes are never copied here.
     */
    public static DocumentBasic[] toDocumentBasicArray(List<? extends Document> docs) {
        DocumentBasic[] array = new DocumentBasic[docs.size()];
        for (int i = 0; i < array.length; i++) {
            Document d = docs.get(i);
            array[i] = new DocumentBasic(d.status, d.sid, d.cid, d.type, d.change, d.sequence);
        }
        return array;
    }

    /**
     * Each element goes through Document.fromBasic. The list capacity matches the array length,
     * and a null array throws NullPointerException on its length.
     */
    public static List<Document> fromDocumentBasicArray(DocumentBasic[] array) {
        List<Document> docs = new ArrayList<>(array.length);
        for (DocumentBasic basic : array) {
            docs.add(Document.fromBasic(basic));
        }
        return docs;
    }

    /** Each attribute's mark travels as "type;mask". */
    public static DocumentEntity[] toDocumentEntityArray(List<DocumentSpecial> docs) {
        DocumentEntity[] array = new DocumentEntity[docs.size()];
        for (int i = 0; i < array.length; i++) {
            DocumentSpecial d = docs.get(i);
            // One transfer attribute per document attribute, in the same order.
            DocumentEntityAttr[] attrs = new DocumentEntityAttr[d.attrs.size()];
            for (int j = 0; j < attrs.length; j++) {
                DocumentAttr a = d.attrs.get(j);
                // Example: a mark with type 3 and mask 4 travels as "3;4". The md5 passes through
                // unchanged, so a diff-patched value keeps the md5 of its base.
                attrs[j] = new DocumentEntityAttr(a.mark.getType() + ";" + a.mark.getMask(), a.value, a.md5);
            }
            array[i] = new DocumentEntity(d.status, d.sid, d.cid, d.type, d.change, d.sequence, attrs);
        }
        return array;
    }

    /**
     * The sync is handed to fromEntity for every entity. The first entity it rejects throws, and
     * no partial list is returned.
     */
    public static List<DocumentSpecial> fromDocumentEntityArray(DocSync sync, DocumentEntity[] array) throws DocSyncException {
        List<DocumentSpecial> docs = new ArrayList<>(array.length);
        for (DocumentEntity entity : array) {
            docs.add(DocumentSpecial.fromEntity(sync, entity));
        }
        return docs;
    }
}
