package com.weldalin.docsync.base.validator;

/**
 * One check of an attribute value; message names the attribute that failed.
 */
public interface Validate {
    boolean isValid(Object value);

    String message(int type, String key);
}
