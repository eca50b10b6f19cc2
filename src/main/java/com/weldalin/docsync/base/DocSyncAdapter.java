/*
 * Base for adapters; it keeps the parameter and result converters passed to the constructor for
 * subclasses to use.
 */
package com.weldalin.docsync.base;

import com.weldalin.docsync.base.convert.IParamConvert;
import com.weldalin.docsync.base.convert.IResultConvert;

public abstract class DocSyncAdapter<T> {
    protected IParamConvert<T> mParamConvert;

    protected IResultConvert<T> mResultConvert;

    public DocSyncAdapter(IParamConvert<T> paramConvert, IResultConvert<T> resultConvert) {
        mParamConvert = paramConvert;
        mResultConvert = resultConvert;
    }
}
