/** Stand-in for the RxHttp library (not served here): download progress in percent and bytes. */
package rxhttp.wrapper.entity;

public class Progress {
    private final int mProgress;
    private final long mCurrentSize;
    private final long mTotalSize;

    public Progress(int progress, long currentSize, long totalSize) {
        mProgress = progress;
        mCurrentSize = currentSize;
        mTotalSize = totalSize;
    }

    /** 0..100; -1 while the total size is unknown. */
    public int getProgress() {
        return mProgress;
    }

    public long getCurrentSize() {
        return mCurrentSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }
}
