/** Stand-in for Tencent MMKV (native library, not usable here): each store hands on to an Android SharedPreferences file named after its id. */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static Context context;
    private final SharedPreferences prefs;

    private MMKV(String id) {
        if (context == null) throw new IllegalStateException("MMKV.initialize not called");
        prefs = context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext();
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return new MMKV("mmkv.default");
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(id);
    }

    /**
     * getAll works here by forwarding to SharedPreferences; the real MMKV throws
     * UnsupportedOperationException and offers allKeys instead.
     */
    @Override public java.util.Map<String, ?> getAll() { return prefs.getAll(); }
    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return prefs.contains(key); }

    public boolean containsKey(String key) { return prefs.contains(key); }

    public byte[] getBytes(String key, byte[] defValue) {
        String s = prefs.getString(key, null);
        return s == null ? defValue : Base64.decode(s, Base64.NO_WRAP);
    }

    public MMKV putBytes(String key, byte[] value) {
        return putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    public String[] allKeys() {
        Set<String> keys = prefs.getAll().keySet();
        return keys.isEmpty() ? null : keys.toArray(new String[0]);
    }

    public long count() { return prefs.getAll().size(); }

    public void removeValuesForKeys(String[] keys) {
        SharedPreferences.Editor e = prefs.edit();
        for (String k : keys) e.remove(k);
        e.apply();
    }

    public void clearAll() { prefs.edit().clear().apply(); }

    /**
     * Nothing is released here; the real close frees the native instance, which must not be used
     * after that.
     */
    public void close() { }

    @Override public Editor edit() { return this; }
    @Override public MMKV putString(String key, String value) { prefs.edit().putString(key, value).apply(); return this; }
    @Override public MMKV putStringSet(String key, Set<String> values) { prefs.edit().putStringSet(key, values).apply(); return this; }
    @Override public MMKV putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); return this; }
    @Override public MMKV putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); return this; }
    @Override public MMKV putFloat(String key, float value) { prefs.edit().putFloat(key, value).apply(); return this; }
    @Override public MMKV putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); return this; }
    @Override public MMKV remove(String key) { prefs.edit().remove(key).apply(); return this; }
    @Override public MMKV clear() { clearAll(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
    /**
     * Change listeners are forwarded here and do fire; the real MMKV throws
     * UnsupportedOperationException on both register and unregister.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.unregisterOnSharedPreferenceChangeListener(l); }
}
