/*
 * Implements IDocumentEntityDataCenter by splitting each incoming batch by document type and
 * passing each group to the TypeHandler registered for that type. All four operations use the same
 * two passes. First, DocSyncUtil.computeIfAbsent groups the items into a map from type to list.
 * Then a handler is looked up for each group and the matching method is called with the same user
 * id. Groups whose type has no handler are dropped without any error, so handlers must be
 * registered before batches arrive.
 */
package com.weldalin.docsync.client.data;

import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.uitl.DocSyncUtil;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义文档数据中心
 */
public class TypingDocumentEntityDataCenter implements IDocumentEntityDataCenter {
    /**
     * Keyed by TypeHandler.type(). Registering a second handler with the same type replaces the
     * first one.
     */
    private Map<Integer, TypeHandler> mTypeHandlers = new HashMap<>();

    public TypingDocumentEntityDataCenter register(TypeHandler typeHandler) {
        // type() is read once, at registration, so the handler's key is fixed from that moment.
        mTypeHandlers.put(typeHandler.type(), typeHandler);
        return this;
    }

    @Override
    public void fillDocumentEntity(String userId, List<FillDocumentAttr> tasks) {
        // Built fresh for each call. For example, tasks with types 1, 2, 1 form two groups: type 1
        // with two tasks and type 2 with one.
        Map<Integer, List<FillDocumentAttr>> typeTasks = new HashMap<>();
        for (FillDocumentAttr task : tasks) {
            DocSyncUtil.computeIfAbsent(task.getType(), task, typeTasks);
        }
        // The groups come out in HashMap order, so handlers for different types are not called in
        // input order.
        for (Map.Entry<Integer, List<FillDocumentAttr>> entry : typeTasks.entrySet()) {
            TypeHandler typeHandler = mTypeHandlers.get(entry.getKey());
            // A type with no registered handler is skipped silently, and its tasks are never
            // filled.
            if (typeHandler != null) {
                typeHandler.fillDocumentEntity(userId, entry.getValue());
            }
        }
    }

    @Override
    public void createDocumentEntity(String userId, List<DocumentSpecial> documentClients) {
        Map<Integer, List<DocumentSpecial>> typeDocumentClients = new HashMap<>();
        for (DocumentSpecial documentClient : documentClients) {
            // The type is read from the public field here, while fillDocumentEntity reads it
            // through getType().
            DocSyncUtil.computeIfAbsent(documentClient.type, documentClient, typeDocumentClients);
        }
        for (Map.Entry<Integer, List<DocumentSpecial>> entry : typeDocumentClients.entrySet()) {
            TypeHandler typeHandler = mTypeHandlers.get(entry.getKey());
            if (typeHandler != null) {
                typeHandler.createDocumentEntity(userId, entry.getValue());
            }
        }
    }

    @Override
    public void modifyDocumentEntity(String userId, List<DocumentSpecial> documentClients) {
        Map<Integer, List<DocumentSpecial>> typeDocumentClients = new HashMap<>();
        for (DocumentSpecial documentClient : documentClients) {
            // The grouping is the same as in create, so a batch mixing types reaches each handler
            // as a separate call.
            DocSyncUtil.computeIfAbsent(documentClient.type, documentClient, typeDocumentClients);
        }
        for (Map.Entry<Integer, List<DocumentSpecial>> entry : typeDocumentClients.entrySet()) {
            TypeHandler typeHandler = mTypeHandlers.get(entry.getKey());
            if (typeHandler != null) {
                typeHandler.modifyDocumentEntity(userId, entry.getValue());
            }
        }
    }

    @Override
    public void deleteDocumentEntity(String userId, List<DocumentClient> documentClients) {
        Map<Integer, List<DocumentClient>> typeDocumentClients = new HashMap<>();
        for (DocumentClient documentClient : documentClients) {
            // DocumentClient items are grouped by their type field, the same way as
            // DocumentSpecial items.
            DocSyncUtil.computeIfAbsent(documentClient.type, documentClient, typeDocumentClients);
        }
        for (Map.Entry<Integer, List<DocumentClient>> entry : typeDocumentClients.entrySet()) {
            TypeHandler typeHandler = mTypeHandlers.get(entry.getKey());
            if (typeHandler != null) {
                typeHandler.deleteDocumentEntity(userId, entry.getValue());
            }
        }
    }

    /**
     * Each handler implements the full IDocumentEntityDataCenter, but this class only ever passes
     * it items whose type equals its type().
     */
    public static abstract class TypeHandler implements IDocumentEntityDataCenter {
        /**
         * 实体型别
         */
        public abstract Integer type();
    }
}
