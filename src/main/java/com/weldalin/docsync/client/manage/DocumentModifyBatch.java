/*
 * Collects pending local edits to documents, keyed by cid, with an optional new parent cid for
 * each. Edits are kept in a `TreeMap`, so iterating `getOperates` yields cids in ascending order.
 * Parent changes go into a separate map that only exists once some edit supplies a parent.
 */
package com.weldalin.docsync.client.manage;

import com.weldalin.docsync.base.AttrMark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DocumentModifyBatch {
    // 文档属性
    private Map<Long, List<AttrMark>> operates = new TreeMap<>();
    // 新的父级文档ID
    private Map<Long, Long> parents;

    /**
     * Counts distinct cids, because a repeated cid replaces its earlier entry rather than adding
     * one.
     */
    public int size() {
        return operates.size();
    }

    public Map<Long, List<AttrMark>> getOperates() {
        return operates;
    }

    /**
     * Returns null until some `addDocumentModify` call passes a `newParent` of zero or more.
     */
    public Map<Long, Long> getParents() {
        return parents;
    }

    /**
     * 添加 『修改本端文档』操作
     * @param cid        - 文档cid
     * @param attrMarks  - 修改内容
     */
    public void addDocumentModify(long cid, List<AttrMark> attrMarks) {
        addDocumentModify(cid, attrMarks, -1);
    }

    /**
     * 添加 『修改本端文档』操作
     * @param cid        - 文档cid
     * @param attrMarks  - 修改内容
     * @param newParent  - 新的父级文档cid
     */
    public void addDocumentModify(long cid, List<AttrMark> attrMarks, long newParent) {
        // A negative `newParent` means no reparenting, so any mark with `isLinkParent` is rejected
        // before anything is stored.
        if (newParent < 0) {
            // 修改父级文档时必须提供新的父级文档ID
            for (AttrMark attrMark : attrMarks) {
                if (attrMark.isLinkParent()) {
                    throw new IllegalArgumentException("修改父级文档ID，必须传参新的父级文档ID");
                }
            }
        } // if
        // A later call for the same cid overwrites its marks. A parent recorded earlier stays if
        // this call has no parent.
        operates.put(cid, attrMarks);
        // add to parent map
        if (newParent >= 0) {
            // The map is created lazily, so batches with no parent changes keep `parents` null.
            if (parents == null) {
                parents = new HashMap<>();
            }
            parents.put(cid, newParent);
        }
    }

}
