/*
 * Accepts only Integer values: null fails, and so does a Long or Short holding the same number.
 * The single instance is shared and holds no state.
 */
package com.weldalin.docsync.base.validator;

public class IntegerValidator implements Validate {
    public static final IntegerValidator instance = new IntegerValidator();

    private IntegerValidator() {
    }

    @Override
    public boolean isValid(Object value) {
        return value instanceof Integer;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 必须是Integer";
    }
}
