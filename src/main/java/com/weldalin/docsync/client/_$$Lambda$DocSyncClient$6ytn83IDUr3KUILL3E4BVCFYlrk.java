/*
 * A TransactionTask holding a DocSyncClient, three lists and a long. When run, it passes the held
 * values in the same order to the client's _lambda$checkout$1$DocSyncClient, so the work can be
 * handed to runInTransaction and run later.
 */
package com.weldalin.docsync.client;

import com.weldalin.docsync.base.model.doo.TransactionTask;

import java.util.List;

public final class _$$Lambda$DocSyncClient$6ytn83IDUr3KUILL3E4BVCFYlrk implements TransactionTask {
    public final DocSyncClient client;
    public final List list1;
    public final List list2;
    public final List list3;
    public final long value;

    public _$$Lambda$DocSyncClient$6ytn83IDUr3KUILL3E4BVCFYlrk(DocSyncClient docSyncClient, List list, List list2, List list3, long j) {
        this.client = docSyncClient;
        this.list1 = list;
        this.list2 = list2;
        this.list3 = list3;
        this.value = j;
    }

    @Override
    public final void run() throws Exception {
        // Any exception from the client method leaves run unchanged, as the throws clause allows.
        this.client._lambda$checkout$1$DocSyncClient(this.list1, this.list2, this.list3, this.value);
    }
}
