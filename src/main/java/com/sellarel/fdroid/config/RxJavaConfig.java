package com.sellarel.fdroid.config;

/**
 * Where the exceptions of FastTask tasks are reported.
 */
public class RxJavaConfig {
    /** Sees every exception a task throws, except FastTask.error and FastTask.info. */
    public static ErrorInterceptor interceptor;

    public interface ErrorInterceptor {
        /**
         * @return true to hand the error on to Result.fail, false to end the task without it
         */
        boolean onError(Throwable e);
    }
}
