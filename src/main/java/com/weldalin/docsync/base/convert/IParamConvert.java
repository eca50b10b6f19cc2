package com.weldalin.docsync.base.convert;

import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.UploadParam;

/**
 * Writes the request params to the transport form T and reads them back.
 */
public interface IParamConvert<T> {
    T checkoutWrite(CheckoutParam p);

    CheckoutParam checkoutRead(T p) throws Exception;

    T downloadWrite(DownloadParam p);

    DownloadParam downloadRead(T p) throws Exception;

    T uploadWrite(UploadParam p);

    UploadParam uploadRead(T p) throws Exception;
}
