package com.sellarel.fdroid.mvp;

/**
 * A screen its presenter talks to.
 */
public interface FDView<D> {
    /** After the screen is created: the presenter's onInit result, or what it threw. */
    void init(D data, Throwable throwable);

    void fail(Throwable throwable, String info);

    /** A request was not made for want of a network. */
    void withoutNetwork(Object data);
}
