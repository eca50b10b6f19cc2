/*
 * Keeps a registry of document types, mapping each type to its attribute marks and to its level,
 * and serves lookups from it. registerDocumentType must run for a type before any lookup, because
 * every getter throws DocSyncException with DOC_UNREGISTER for an unknown type. It also creates
 * OperateContext objects, whose constructor is package-private.
 */
package com.weldalin.docsync.base;

import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.log.DocumentLogger;
import com.weldalin.docsync.base.log.IDocumentLog;
import com.weldalin.docsync.base.model.ErrorCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 文档同步
 */
public abstract class DocSync {
    /**
     * Inner maps are TreeMaps keyed by mask, so values come back in ascending bit order, which is
     * the order the creator defined them in.
     */
    private Map<Integer, Map<Long, AttrMark>> documentAttrHolds = new HashMap<>();

    private Map<Integer, Integer> documentLevelHolds = new HashMap<>();

    protected DocumentLogger mLogger = new DocumentLogger();

    public IDocumentLog getDocumentLogger() {
        return mLogger;
    }

    /**
     * The type must be positive, the list non-empty and the type not yet registered. More than one
     * diff-patch attribute, or a level above 1 with no link-parent attribute, is rejected. Both
     * maps are written only after all checks pass, so a rejected call registers nothing, although
     * each mark's type field has already been set.
     */
    public void registerDocumentType(int documentType, int level, List<AttrMark> attrMarks) {
        if (documentType <= 0) {
            throw new IllegalArgumentException("documentType必须大于0");
        }
        if (attrMarks == null || attrMarks.isEmpty()) {
            throw new IllegalArgumentException("attrMarks不能为空");
        }
        if (documentAttrHolds.containsKey(documentType)) {
            throw new IllegalArgumentException("type已经存在");
        }
        Map<Long, AttrMark> attrMap = new TreeMap<>();
        int diffPatchCount = 0;
        boolean hasLinkParent = false;
        for (AttrMark attrMark : attrMarks) {
            attrMark.type = documentType;
            if (attrMark.isEnableDiffPatch()) {
                ++diffPatchCount;
            }
            if (attrMark.isLinkParent()) {
                hasLinkParent = true;
            }
            attrMap.put(attrMark.mask, attrMark);
        }
        if (diffPatchCount > 1) {
            throw new IllegalArgumentException("每个文档只能有一个支持差异同步的属性");
        }
        // 树表情况下，必须存在关联父级的属性
        if (level > 1 && !hasLinkParent) {
            throw new IllegalArgumentException("缺少关联父级文档的属性");
        }
        documentAttrHolds.put(documentType, attrMap);
        documentLevelHolds.put(documentType, level);
    }

    public int getDocumentLevel(int documentType) throws DocSyncException {
        Integer level = documentLevelHolds.get(documentType);
        if (level == null) {
            throw new DocSyncException(ErrorCode.DOC_UNREGISTER, "不存在的文档类型 type:" + documentType);
        }
        return level;
    }

    public Collection<AttrMark> getAllDocumentAttrMarks(int documentType) throws DocSyncException {
        Map<Long, AttrMark> attrMap = documentAttrHolds.get(documentType);
        if (attrMap == null) {
            throw new DocSyncException(ErrorCode.DOC_UNREGISTER, "不存在的文档类型 type:" + documentType);
        }
        return attrMap.values();
    }

    /**
     * key is an attribute's mask, not its string key. An unknown type and an unknown mask both
     * raise DOC_UNREGISTER.
     */
    public AttrMark getDocumentAttrMark(int documentType, long key) throws DocSyncException {
        Map<Long, AttrMark> attrMap = documentAttrHolds.get(documentType);
        if (attrMap == null) {
            throw new DocSyncException(ErrorCode.DOC_UNREGISTER, "documentType不存在 type:" + documentType);
        }
        AttrMark attrMark = attrMap.get(key);
        if (attrMark == null) {
            throw new DocSyncException(ErrorCode.DOC_UNREGISTER, "documentKey不存在 type:" + documentType + " mark:" + key);
        }
        return attrMark;
    }

    public OperateContext obtainOperateContext(String userId, String deviceId, Map<String, String> metaDatas) {
        return new OperateContext(userId, deviceId, metaDatas);
    }
}
