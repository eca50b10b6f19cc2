/*
 * Sends each debug, warn and error line to every registered printer, together with its level
 * constant. No level filtering happens: each isPrint check only reports whether any printer is
 * registered. The list is copy-on-write, so registering during a print does not disturb the loop
 * in progress.
 */
package com.weldalin.docsync.base.log;

import com.weldalin.docsync.base.OperateContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands log lines to the registered printers; with no printer nothing is printed.
 */
public class DocumentLogger implements IDocumentLog {
    /**
     * Level values passed to LogPrinter.log.
     */
    public static final int DEBUG = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    private final List<LogPrinter> mPrinters = new CopyOnWriteArrayList<>();

    @Override
    public void registerLogPrinter(LogPrinter printer) {
        mPrinters.add(printer);
    }

    public boolean isPrintDebug() {
        return !mPrinters.isEmpty();
    }

    public boolean isPrintWarn() {
        return !mPrinters.isEmpty();
    }

    public boolean isPrintError() {
        return !mPrinters.isEmpty();
    }

    public void debug(OperateContext context, String info) {
        print(DEBUG, context, info);
    }

    public void warn(OperateContext context, String info) {
        print(WARN, context, info);
    }

    public void error(OperateContext context, String info) {
        print(ERROR, context, info);
    }

    private void print(int level, OperateContext context, String info) {
        for (LogPrinter printer : mPrinters) {
            printer.log(level, context, info);
        }
    }
}
