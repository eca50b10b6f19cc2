/**
 * Plain stand-in for ShareSDK (not served here): share keeps the params (lastShared) and reports
 * completion at once; showUser (the platform's sign-in service, not rebuilt here) reports an error.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private static volatile ShareParams sLastShared;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public PlatformActionListener getPlatformActionListener() {
        return mListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * In this stub removeAccount does nothing and ignores removeCookie, whereas ShareSDK's
     * removeAccount clears the platform's stored authorization (and its cookies when asked).
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void showUser(String account) {
        if (mListener != null) {
            mListener.onError(this, ACTION_USER_INFOR, new UnsupportedOperationException(mName + " sign-in is not available"));
        }
    }

    public static ShareParams lastShared() {
        return sLastShared;
    }

    public void share(ShareParams params) {
        sLastShared = params;
        if (mListener != null) mListener.onComplete(this, ACTION_SHARE, new HashMap<>());
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Object get(String key) {
            return mParams.get(key);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setSite(String site) {
            mParams.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }

        public int getShareType() {
            Object type = mParams.get("shareType");
            return type == null ? 0 : (Integer) type;
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}
