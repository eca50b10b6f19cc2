/**
 * Stand-in for the XUpdate library (not served here): downloads the entity's APK through its
 * IUpdateHttpService into the APK cache folder, checks the MD5 when one is given, and starts the
 * installer when the listener's onCompleted answers true.
 */
package com.xuexiang.xupdate;

import android.content.Context;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.io.IOException;

public class UpdateManager {
    private Context mContext;
    private IUpdateHttpService mHttpService;
    private String mUrl;

    UpdateManager(Context context) {
        mContext = context;
    }

    public void startDownload(UpdateEntity entity, OnFileDownloadListener listener) {
        mHttpService = entity.getIUpdateHttpService() != null ? entity.getIUpdateHttpService() : XUpdate.get().mHttpService;
        mUrl = entity.getDownloadUrl();
        final File apk = UpdateUtils.getApkFileByUpdateEntity(entity);
        mHttpService.download(mUrl, apk.getParent(), apk.getName(), new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                listener.onProgress(progress, total);
            }

            @Override
            public void onSuccess(File file) {
                if (!UpdateUtils.isApkDownloaded(entity)) {
                    file.delete();
                    listener.onError(new IOException("MD5 of the downloaded file does not match"));
                } else if (listener.onCompleted(file) && mContext != null) {
                    _XUpdate.startInstallApk(mContext, file);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    /** Cancels a running download and lets go of the context. */
    public void recycle() {
        if (mHttpService != null && mUrl != null) mHttpService.cancelDownload(mUrl);
        mHttpService = null;
        mContext = null;
    }

    public static class Builder {
        private final Context mContext;

        Builder(Context context) {
            mContext = context;
        }

        public UpdateManager build() {
            return new UpdateManager(mContext);
        }
    }
}
