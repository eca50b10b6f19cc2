/*
 * Holds one shared AsyncLayoutInflaterPlus, created at class load, which every caller of get
 * receives.
 */
package com.weldalin.mogu.tool.util;

import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus;

/**
 * 异步填充器
 */
public class AsyncInflater {
    private static final AsyncLayoutInflaterPlus inflater = new AsyncLayoutInflaterPlus();

    public static AsyncLayoutInflaterPlus get() {
        return inflater;
    }
}
