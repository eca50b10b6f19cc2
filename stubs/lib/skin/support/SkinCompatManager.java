/**
 * Stand-in for skin-support (not served here): holds the view inflaters and the current skin.
 * loadSkin(name, strategy) saves the skin and makes SkinCompatResources answer with the
 * "<name>_<skin>" resources; restoreDefaultTheme goes back to the app's own. Either way every
 * live skinnable view created through the SkinCompat widgets is told to applySkin.
 */
package skin.support;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static volatile SkinCompatManager sInstance;
    private static final Map<SkinCompatSupportable, Boolean> sViews = Collections.synchronizedMap(new WeakHashMap<SkinCompatSupportable, Boolean>());

    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();

    public static SkinCompatManager withoutActivity(Application application) {
        SkinPreference.init(application);
        sInstance = new SkinCompatManager();
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** Called by each skinnable widget when it is created. */
    public static void register(SkinCompatSupportable view) {
        sViews.put(view, Boolean.TRUE);
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    /** Window backgrounds are not skinned here; the app turns that off anyway. */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the skin saved last time. */
    public void loadSkin() {
        SkinPreference p = SkinPreference.getInstance();
        if (p.getSkinStrategy() == SKIN_LOADER_STRATEGY_NONE || p.getSkinName().isEmpty()) return;
        loadSkin(p.getSkinName(), p.getSkinStrategy());
    }

    public void loadSkin(String skinName, int strategy) {
        SkinPreference.getInstance().setSkinName(skinName).setSkinStrategy(strategy).commitEditor();
        notifyUpdateSkin();
    }

    public void restoreDefaultTheme() {
        loadSkin("", SKIN_LOADER_STRATEGY_NONE);
    }

    private void notifyUpdateSkin() {
        List<SkinCompatSupportable> views;
        synchronized (sViews) {
            views = new ArrayList<>(sViews.keySet());
        }
        for (SkinCompatSupportable v : views) {
            v.applySkin();
        }
    }
}
