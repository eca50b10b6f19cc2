/*
 * Checks a string's length against the inclusive range minLength to maxLength, fixed at
 * construction.
 */
package com.weldalin.docsync.base.validator;

public class LengthValidator implements Validate {
    private final int minLength;
    private final int maxLength;

    public LengthValidator(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isValid(Object value) {
        // The cast is unchecked, so callers must pass a String: other types throw
        // ClassCastException and null throws NullPointerException. Example: with range 1~3, "ab"
        // (length 2) passes and "" (length 0) fails.
        int length = ((String) value).length();
        return length >= minLength && length <= maxLength;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 长度须在" + minLength + "~" + maxLength + "之间";
    }
}
