package com.weldalin.docsync.base.convert;

import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadResult;

/**
 * Writes the results to the transport form T and reads them back; x Error writes a result that
 * carries only an error code.
 */
public interface IResultConvert<T> {
    T checkoutWrite(CheckoutResult r);

    CheckoutResult checkoutRead(T r) throws Exception;

    T checkoutError(int e);

    T downloadWrite(DownloadResult r);

    DownloadResult downloadRead(T r) throws Exception;

    T downloadError(int e);

    T uploadWrite(UploadResult r);

    UploadResult uploadRead(T r) throws Exception;

    T uploadError(int e);
}
