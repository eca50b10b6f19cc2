/*
 * Callback contract for reporting a task's start, stop, messages, result or failure.
 */
package com.sellarel.fdroid.bean;

public interface TaskProgress<T> {
    void start();

    void stop();

    void info(String msg);

    void success(T t);

    void fail(Throwable throwable, String err);
}
