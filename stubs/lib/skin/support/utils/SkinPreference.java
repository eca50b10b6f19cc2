/** Stand-in for skin-support (not served here): the saved skin name and strategy ("" is the default skin). */
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static final String FILE = "skin-meta-data";
    private static final String KEY_NAME = "skin-name";
    private static final String KEY_STRATEGY = "skin-strategy";
    /**
     * Made without a context, so before init the values stay in memory and commitEditor saves
     * nothing; skin-support's getInstance gives null until init.
     */
    private static SkinPreference sInstance = new SkinPreference(null);

    private final SharedPreferences mPref;
    private String mName = "";
    private int mStrategy = -1;

    private SkinPreference(Context context) {
        mPref = context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        if (mPref != null) {
            mName = mPref.getString(KEY_NAME, "");
            mStrategy = mPref.getInt(KEY_STRATEGY, -1);
        }
    }

    public static void init(Context context) {
        sInstance = new SkinPreference(context.getApplicationContext());
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    public String getSkinName() {
        return mName;
    }

    public SkinPreference setSkinName(String name) {
        mName = name;
        return this;
    }

    public int getSkinStrategy() {
        return mStrategy;
    }

    public SkinPreference setSkinStrategy(int strategy) {
        mStrategy = strategy;
        return this;
    }

    public void commitEditor() {
        if (mPref != null) mPref.edit().putString(KEY_NAME, mName).putInt(KEY_STRATEGY, mStrategy).apply();
    }
}
