package com.weldalin.docsync.base.log;

public interface IDocumentLog {
    /** Adds a printer; every registered printer gets every line. */
    void registerLogPrinter(LogPrinter printer);
}
