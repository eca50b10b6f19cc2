/** Stand-in for the XUpdate library (not served here): the version to download. */
package com.xuexiang.xupdate.entity;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class UpdateEntity {
    private int mVersionCode;
    private String mVersionName;
    private String mDownloadUrl;
    private String mMd5;
    private String mApkCacheDir;
    private IUpdateHttpService mIUpdateHttpService;

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * The setters here return nothing, unlike XUpdate's UpdateEntity, whose setters return the
     * entity so that calls can be chained.
     */
    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public String getApkCacheDir() {
        return mApkCacheDir;
    }

    public void setApkCacheDir(String apkCacheDir) {
        mApkCacheDir = apkCacheDir;
    }

    public IUpdateHttpService getIUpdateHttpService() {
        return mIUpdateHttpService;
    }

    public void setIUpdateHttpService(IUpdateHttpService updateHttpService) {
        mIUpdateHttpService = updateHttpService;
    }
}
