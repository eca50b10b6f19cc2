/*
 * Provides the same typed MMKV accessors as AppCache, but against a separate store with ID
 * "account". Account data can therefore be wiped with clear without touching the default store.
 * The store opens lazily on first access, so MMKV.initialize, called in CacheManager.init, must
 * already have run. Getters return their defaults for missing keys; only string returns null.
 */
package com.weldalin.mogu.mvp.model.cache

import com.tencent.mmkv.MMKV

import kotlin.jvm.JvmStatic

/**
 * 账号缓存
 */
object UserCache {
    
    private const val NAME = "account"
    
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still open the store once.
     */
    private val mm: MMKV by lazy {
        MMKV.mmkvWithID(NAME)
    }

    @JvmStatic
    fun string(key: String): String? = mm.getString(key, null)

    /**
     * The !! depends on MMKV returning the non-null defValue for an absent key.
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
     * Returns an empty array for a missing key.
     */
    @JvmStatic
    fun getBytes(key: String): ByteArray = mm.getBytes(key, null) ?: ByteArray(0)
    
    @JvmStatic
    fun putBytes(key: String, value: ByteArray) {
        mm.putBytes(key, value)
    }
    
    /**
     * Returns an empty HashSet for a missing key.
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
    
    /**
     * clearAll empties only the "account" store; keys held through AppCache are unaffected.
     */
    @JvmStatic
    fun clear() = mm.clearAll()
}
