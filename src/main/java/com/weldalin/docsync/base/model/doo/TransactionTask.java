package com.weldalin.docsync.base.model.doo;

/**
 * Work that a repository runs inside one transaction.
 */
public interface TransactionTask {
    void run() throws Exception;
}
