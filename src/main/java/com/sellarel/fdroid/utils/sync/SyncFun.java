package com.sellarel.fdroid.utils.sync;

import java.util.concurrent.CountDownLatch;

/**
 * Turns a callback into a return value: the caller waits until the block's callbacks answer.
 */
public class SyncFun {

    /** Hands the answer back to the waiting caller; the first answer counts. */
    public static class Sync<T> {
        private final CountDownLatch mLatch = new CountDownLatch(1);
        private T mValue;
        private Throwable mError;

        public void sync(T value) {
            if (mLatch.getCount() == 0) return;
            mValue = value;
            mLatch.countDown();
        }

        public void error(Throwable error) {
            if (mLatch.getCount() == 0) return;
            mError = error;
            mLatch.countDown();
        }
    }

    public interface Block<T> {
        void run(Sync<T> sync) throws Exception;
    }

    /**
     * Runs the block and blocks until it calls sync(value), returned here, or error(e), thrown here
     * (wrapped in a RuntimeException when it is not an Exception).
     */
    public static <T> T fastErr(Block<T> block) throws Exception {
        Sync<T> sync = new Sync<>();
        block.run(sync);
        sync.mLatch.await();
        if (sync.mError instanceof Exception) throw (Exception) sync.mError;
        if (sync.mError != null) throw new RuntimeException(sync.mError);
        return sync.mValue;
    }
}
