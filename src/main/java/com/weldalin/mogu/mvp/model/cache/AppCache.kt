/*
 * Wraps the process-wide default MMKV store in typed getters and setters keyed by string.
 * AppCache.init must run before any accessor is used, because every method reads the lateinit mm
 * and would throw otherwise; CacheManager.init does this right after MMKV.initialize. For a
 * missing key, every getter returns a default instead of null, except string, which returns null.
 */
package com.weldalin.mogu.mvp.model.cache

import com.tencent.mmkv.MMKV

import kotlin.jvm.JvmStatic

/**
 * 值缓存
 */
object AppCache {
    /**
     * Assigned only by init and shared by every accessor below.
     */
    lateinit var mm: MMKV

    fun init() {
        mm = MMKV.defaultMMKV()
    }

    /**
     * Returns null for a missing key, so callers can tell an unset key from one holding an empty
     * string.
     */
    @JvmStatic
    fun string(key: String): String? = mm.getString(key, null)

    /**
     * The !! relies on MMKV handing back the non-null defValue when the key is absent.
     */
    @JvmStatic
    fun getString(key: String, defValue: String = ""): String = mm.getString(key, defValue)!!

    @JvmStatic
    fun putString(key: String, value: String) {
        mm.putString(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean = false) = mm.getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        mm.putBoolean(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defValue: Int = 0) = mm.getInt(key, defValue)

    @JvmStatic
    fun putInt(key: String, value: Int) {
        mm.putInt(key, value)
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long = 0) = mm.getLong(key, defValue)

    @JvmStatic
    fun putLong(key: String, value: Long) {
        mm.putLong(key, value)
    }

    @JvmStatic
    fun getFloat(key: String, defValue: Float = 0f) = mm.getFloat(key, defValue)

    @JvmStatic
    fun putFloat(key: String, value: Float) {
        mm.putFloat(key, value)
    }

    /**
     * A missing key yields a zero-length array rather than null.
     */
    @JvmStatic
    fun getBytes(key: String): ByteArray = mm.getBytes(key, null) ?: ByteArray(0)

    @JvmStatic
    fun putBytes(key: String, value: ByteArray) {
        mm.putBytes(key, value)
    }
    
    /**
     * A missing key yields a new empty HashSet.
     */
    @JvmStatic
    fun getStringSet(key: String): Set<String> = mm.getStringSet(key, HashSet())!!
    
    @JvmStatic
    fun putStringSet(key: String, value: Set<String>) {
        mm.putStringSet(key, value)
    }

    @JvmStatic
    fun contains(key: String) = mm.contains(key)
    
    @JvmStatic
    fun remove(key: String) {
        mm.remove(key)
    }
}
