/*
 * Bridges a transport value of type T to the sync server's checkout, download and upload
 * operations. Each operation reads its parameters through the param converter, obtains an operate
 * context from the request meta, and runs the server operation. It then notifies the server's sync
 * data listener if one is set, and turns the result, or its error code, back into T through the
 * result converter. setDocSyncServer must be called before any operation, because the inner
 * operate class uses the server directly. A ClientDocSyncException becomes an error response;
 * other exceptions propagate to the caller.
 */
package com.weldalin.docsync.server;

import com.weldalin.docsync.base.DocSyncAdapter;
import com.weldalin.docsync.base.IDocumentOperate;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.convert.IParamConvert;
import com.weldalin.docsync.base.convert.IResultConvert;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.uitl.DocumentUtil;
import com.weldalin.docsync.client.exception.ClientDocSyncException;

import java.util.List;

/**
 * <p><b>Desc：</b><br>
 * adapter
 */
public class DocSyncServerAdapter<T> extends DocSyncAdapter<T> {
    /**
     * Null until setDocSyncServer is called; every operation dereferences it.
     */
    private DocSyncServer mDocSyncServer;
    private IDocumentOperate<T> mOperate;

    public DocSyncServerAdapter(IParamConvert<T> paramConvert,
                                IResultConvert<T> resultConvert) {
        super(paramConvert, resultConvert);
        // Created once per adapter, so getDocumentOperate always returns this same instance.
        mOperate = new CallDocumentOperate();
    }

    void setDocSyncServer(DocSyncServer docSyncServer) {
        mDocSyncServer = docSyncServer;
    }

    public IDocumentOperate<T> getDocumentOperate() {
        return mOperate;
    }

    /**
     * Non-static inner class, so it shares the outer adapter's converters and server reference.
     */
    private class CallDocumentOperate implements IDocumentOperate<T> {

        @Override
        public T checkout(T input) throws Exception {
            try {
                CheckoutParam param = mParamConvert.checkoutRead(input);
                OperateContext operateContext = mDocSyncServer.obtainOperateContext(param.meta);
                CheckoutResult result = mDocSyncServer.checkoutOperate(operateContext, param.sequence, param.isFirstCheckout);
                // The listener is called before the error check, so it also receives failed
                // results along with their parameters.
                if (mDocSyncServer.syncDataListener != null) {
                    mDocSyncServer.syncDataListener.checkout(operateContext, param, result);
                }
                // Only a SUCCESS code goes through checkoutWrite; any other code is turned into T
                // by checkoutError.
                if (result.error == ErrorCode.SUCCESS) {
                    return mResultConvert.checkoutWrite(result);
                } else {
                    return mResultConvert.checkoutError(result.error);
                }
            } catch (ClientDocSyncException e) {
                // An exception thrown by the converter, the context lookup or the operation itself
                // becomes an ordinary error response carrying its error code.
                return mResultConvert.checkoutError(e.getError());
            }
        }

        @Override
        public T download(T input) throws Exception {
            try {
                DownloadParam param = mParamConvert.downloadRead(input);
                OperateContext operateContext = mDocSyncServer.obtainOperateContext(param.meta);
                // The incoming basic entries are converted into Document objects before the server
                // compares them during download.
                List<Document> list = DocumentUtil.fromDocumentBasicArray(param.data);
                DownloadResult result = mDocSyncServer.downloadOperate(operateContext, param.sequence, param.lazyDownload, list);
                if (mDocSyncServer.syncDataListener != null) {
                    mDocSyncServer.syncDataListener.download(operateContext, param, result);
                }
                if (result.error == ErrorCode.SUCCESS) {
                    return mResultConvert.downloadWrite(result);
                } else {
                    return mResultConvert.downloadError(result.error);
                }
            } catch (ClientDocSyncException e) {
                return mResultConvert.downloadError(e.getError());
            }
        }

        @Override
        public T upload(T input) throws Exception {
            try {
                UploadParam param = mParamConvert.uploadRead(input);
                OperateContext operateContext = mDocSyncServer.obtainOperateContext(param.meta);
                // Unlike download, this conversion needs the server instance, which is passed in
                // with the raw entity array.
                List<DocumentSpecial> list = DocumentUtil.fromDocumentEntityArray(mDocSyncServer, param.data);
                UploadResult result = mDocSyncServer.uploadOperate(operateContext, param.sequence, list);
                if (mDocSyncServer.syncDataListener != null) {
                    mDocSyncServer.syncDataListener.upload(operateContext, param, result);
                }
                if (result.error == ErrorCode.SUCCESS) {
                    return mResultConvert.uploadWrite(result);
                } else {
                    return mResultConvert.uploadError(result.error);
                }
            } catch (ClientDocSyncException e) {
                return mResultConvert.uploadError(e.getError());
            }
        }
    }
}
