/*
 * Declares per-user operations on document entity content: filling attributes from
 * FillDocumentAttr tasks, and creating, modifying or deleting entities in batches.
 * TypingDocumentEntityDataCenter implements it by sending each batch to a handler chosen by type.
 */
package com.weldalin.docsync.client.data;

import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;

import java.util.List;

/**
 * 自定义文档数据中心
 */
public interface IDocumentEntityDataCenter {
    void fillDocumentEntity(String userId, List<FillDocumentAttr> tasks);

    void createDocumentEntity(String userId, List<DocumentSpecial> documentClients);

    void modifyDocumentEntity(String userId, List<DocumentSpecial> documentClients);

    void deleteDocumentEntity(String userId, List<DocumentClient> documentClients);
}
