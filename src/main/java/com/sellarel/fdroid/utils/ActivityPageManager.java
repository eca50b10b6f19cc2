package com.sellarel.fdroid.utils;

import com.sellarel.fdroid.mvp.FDActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The FDActivity pages alive, oldest first; each adds itself in onCreate and leaves in onDestroy.
 */
public class ActivityPageManager {
    private static final ActivityPageManager sInstance = new ActivityPageManager();
    private final List<FDActivity> mPages = new ArrayList<>();

    public static ActivityPageManager getInstance() {
        return sInstance;
    }

    /** The newest page, or null. */
    public FDActivity currentActivity() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    /** The pages themselves: removing through its iterator removes the page. */
    public List<FDActivity> all() {
        return mPages;
    }
}
