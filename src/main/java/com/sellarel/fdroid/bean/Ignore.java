/*
 * Provides one shared instance; the private constructor prevents any other.
 */
package com.sellarel.fdroid.bean;

public class Ignore {
    public static final Ignore instance = new Ignore();

    private Ignore() {
    }
}
