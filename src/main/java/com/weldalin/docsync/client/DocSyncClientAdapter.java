/*
 * Each request takes three steps in a fixed order. The param converter writes the DTO into T, the
 * operate sends T and returns the answer as T, and the result converter reads that answer into the
 * matching result DTO. The converters are the DocSyncAdapter fields set through the super
 * constructor. An exception from any step reaches the caller unchanged.
 */
package com.weldalin.docsync.client;

import com.weldalin.docsync.base.DocSyncAdapter;
import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.base.convert.IParamConvert;
import com.weldalin.docsync.base.convert.IResultConvert;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;

/**
 * Client side of the transport: writes a param to T, hands it to the operate (the network) and
 * reads the answer back.
 */
public class DocSyncClientAdapter<T> extends DocSyncAdapter<T> {
    /**
     * Set once by the constructor. A null operate fails only at the first request, with a
     * NullPointerException.
     */
    private IDocumentOperate<T> mOperate;

    public DocSyncClientAdapter(IParamConvert<T> paramConvert, IResultConvert<T> resultConvert, IDocumentOperate<T> operate) {
        super(paramConvert, resultConvert);
        mOperate = operate;
    }

    /**
     * The checkout round trip. There is no retry and no error-code check here; the caller reads
     * CheckoutResult.error.
     */
    public CheckoutResult checkout(CheckoutParam param) throws Exception {
        return mResultConvert.checkoutRead(mOperate.checkout(mParamConvert.checkoutWrite(param)));
    }

    public DownloadResult download(DownloadParam param) throws Exception {
        return mResultConvert.downloadRead(mOperate.download(mParamConvert.downloadWrite(param)));
    }

    public UploadResult upload(UploadParam param) throws Exception {
        return mResultConvert.uploadRead(mOperate.upload(mParamConvert.uploadWrite(param)));
    }
}
