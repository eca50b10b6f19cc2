/*
 * Accepts only Boolean values, so null fails. The one shared instance holds no state, and its
 * message names the document type and attribute key.
 */
package com.weldalin.docsync.base.validator;

public class BooleanValidator implements Validate {
    public static final BooleanValidator instance = new BooleanValidator();

    private BooleanValidator() {
    }

    @Override
    public boolean isValid(Object value) {
        return value instanceof Boolean;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 必须是Boolean";
    }
}
