/*
 * Accepts only Long values, so an Integer holding the same number fails, and null fails. The
 * shared instance holds no state.
 */
package com.weldalin.docsync.base.validator;

public class LongValidator implements Validate {
    public static final LongValidator instance = new LongValidator();

    private LongValidator() {
    }

    @Override
    public boolean isValid(Object value) {
        return value instanceof Long;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 必须是Long";
    }
}
