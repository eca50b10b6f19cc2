package com.weldalin.docsync.base.log;

import com.weldalin.docsync.base.OperateContext;

/**
 * Receives each log line; context may be null.
 */
public interface LogPrinter {
    void log(int level, OperateContext context, String info);
}
