/*
 * Accepts any non-null value of any type. The shared instance holds no state, and its message
 * names the type and key.
 */
package com.weldalin.docsync.base.validator;

public class NotNullValidator implements Validate {
    public static final NotNullValidator instance = new NotNullValidator();

    private NotNullValidator() {
    }

    @Override
    public boolean isValid(Object value) {
        return value != null;
    }

    @Override
    public String message(int type, String key) {
        return "type:" + type + " key:" + key + " 不能为空";
    }
}
