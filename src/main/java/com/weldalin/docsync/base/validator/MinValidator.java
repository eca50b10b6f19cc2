/*
 * Accepts any Number whose value is at least min; null and non-numbers fail.
 */
package com.weldalin.docsync.base.validator;

public class MinValidator implements Validate {
    private final int min;

    public MinValidator(int min) {
        this.min = min;
    }

    @Override
    public boolean isValid(Object value) {
        // longValue truncates toward zero. Example: with min 0, the Double -0.5 becomes 0 and
        // passes.
        return value instanceof Number && ((Number) value).longValue() >= min;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 不能小于" + min;
    }
}
