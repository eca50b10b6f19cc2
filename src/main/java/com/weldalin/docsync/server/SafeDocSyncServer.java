/*
 * Wraps checkout, download and upload in a per-user busy marker held in a static set. Because the
 * set is static, two operations for the same user id cannot overlap, even across server instances.
 * A call that finds the user already busy returns a SERVER_MULTI_OPERATE result at once instead of
 * waiting. The marker is released in a finally block, so it is removed even when the wrapped
 * operation throws.
 */
package com.weldalin.docsync.server;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p><b>Desc：</b><br>
 * safe document synchronize server
 */
public class SafeDocSyncServer extends DocSyncServer {
    /**
     * Shared by all instances and guarded by its own monitor, since the synchronized methods only
     * lock a single instance.
     */
    private final static Set<String> mOperatingUserId = new HashSet<>();

    @Override
    protected CheckoutResult checkoutOperate(OperateContext operateContext, long sequence, boolean isFirstCheckout) throws Exception {
        // The finally block is reached only after this call has set the marker, so a rejected call
        // never clears another call's marker.
        if (tryOperate(operateContext.getUserId())) {
            try {
                return super.checkoutOperate(operateContext, sequence, isFirstCheckout);
            } finally {
                operateFinish(operateContext.getUserId());
            }
        }
        return new CheckoutResult(ErrorCode.SERVER_MULTI_OPERATE);
    }

    @Override
    protected DownloadResult downloadOperate(OperateContext operateContext, long sequence, boolean lazyDownload, List<Document> forDownloadDocumentList) throws Exception {
        if (tryOperate(operateContext.getUserId())) {
            try {
                return super.downloadOperate(operateContext, sequence, lazyDownload, forDownloadDocumentList);
            } finally {
                operateFinish(operateContext.getUserId());
            }
        }
        return new DownloadResult(ErrorCode.SERVER_MULTI_OPERATE);
    }

    @Override
    protected UploadResult uploadOperate(OperateContext operateContext, long client, List<DocumentSpecial> uploadDocumentList) throws Exception {
        if (tryOperate(operateContext.getUserId())) {
            try {
                return super.uploadOperate(operateContext, client, uploadDocumentList);
            } finally {
                operateFinish(operateContext.getUserId());
            }
        }
        return new UploadResult(ErrorCode.SERVER_MULTI_OPERATE);
    }

    private synchronized boolean tryOperate(String userId) {
        // Checking and adding under one lock keeps two threads from both claiming the same user
        // id.
        synchronized (mOperatingUserId) {
            if (mOperatingUserId.contains(userId)) {
                return false;
            } else {
                mOperatingUserId.add(userId);
                return true;
            }
        }
    }

    private synchronized void operateFinish(String userId) {
        synchronized (mOperatingUserId) {
            mOperatingUserId.remove(userId);
        }
    }
}
