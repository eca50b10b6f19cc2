/*
 * Carries a checkout request: the client's last known sequence, its meta text, and whether it has
 * never checked out.
 */
package com.weldalin.docsync.base.model.dto;

public class CheckoutParam {
    public long sequence;
    public String meta;
    public boolean isFirstCheckout;

    public CheckoutParam(long sequence, String meta, boolean isFirstCheckout) {
        this.sequence = sequence;
        this.meta = meta;
        this.isFirstCheckout = isFirstCheckout;
    }
}
