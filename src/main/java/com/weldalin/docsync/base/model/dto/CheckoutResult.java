/*
 * The answer to a checkout: an error code, the sequence the client reaches, and the changed
 * documents. The one-argument constructor gives sequence 0 and an empty array rather than null.
 */
package com.weldalin.docsync.base.model.dto;

import com.weldalin.docsync.base.model.dto.common.DocumentBasic;

public class CheckoutResult {
    public int error;
    public long sequence;
    public DocumentBasic[] data;

    public CheckoutResult(int error) {
        this(error, 0, new DocumentBasic[0]);
    }

    public CheckoutResult(int error, long sequence, DocumentBasic[] data) {
        this.error = error;
        this.sequence = sequence;
        this.data = data;
    }
}
