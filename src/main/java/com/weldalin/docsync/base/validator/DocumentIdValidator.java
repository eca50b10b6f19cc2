package com.weldalin.docsync.base.validator;

/**
 * A reference to another document: the client holds its cid (Long, 0 for none), the server its
 * sid (String, "" for none).
 */
public class DocumentIdValidator implements Validate {
    public static final DocumentIdValidator serverInstance = new DocumentIdValidator(true);
    public static final DocumentIdValidator clientInstance = new DocumentIdValidator(false);

    private final boolean server;

    private DocumentIdValidator(boolean server) {
        this.server = server;
    }

    @Override
    public boolean isValid(Object value) {
        return server ? value instanceof String : value instanceof Long && (Long) value >= 0;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 文档ID无效";
    }
}
