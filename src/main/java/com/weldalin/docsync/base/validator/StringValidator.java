/*
 * Accepts only String values, so null fails. The shared instance holds no state, and its message
 * names the type and key.
 */
package com.weldalin.docsync.base.validator;

public class StringValidator implements Validate {
    public static final StringValidator instance = new StringValidator();

    private StringValidator() {
    }

    @Override
    public boolean isValid(Object value) {
        return value instanceof String;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 必须是String";
    }
}
