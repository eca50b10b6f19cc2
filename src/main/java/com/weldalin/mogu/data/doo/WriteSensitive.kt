/*
 * Collects sensitive words from the lexicons a user has selected and finds where they occur in
 * text. One MMKV store per user holds the selection, the custom words, each lexicon's info and
 * download timestamps. The companion shares that store through a reference count, so every
 * instance opens it when built and must call destroy once. Downloads are saved in a per-user
 * directory under the MD5 of the lexicon name, and prepareKeyword maps each selected id back to
 * that same file. The system lexicon falls back to a bundled asset.
 */
package com.weldalin.mogu.data.doo

import com.sellarel.sensitiveword.SensitiveWordFilter
import com.sellarel.sensitiveword.WordLocation
import com.google.gson.reflect.TypeToken
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.mvp.model.api.Downloader
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.tencent.mmkv.MMKV
import ren.yale.android.cachewebviewlib.utils.MD5Utils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader

internal class WriteSensitive {

    companion object {
        private const val KEY_SELECT = "selected"
        private const val KEY_CUSTOM = "custom"
        const val SYSTEM = "-1"
        const val CUSTOM = "0"
        const val SYSTEM_NAME = "系统词库"
        private const val SYSTEM_LEXICON_UPDATE_AT = 0L

        private var openCount = 0
        private var cache: MMKV? = null

        @Synchronized
        fun openMM(): MMKV {
            if (cache == null) {
                cache = MMKV.mmkvWithID("WriteSensitive_${Master.userId()}")
            }
            openCount++
            return cache!!
        }

        @Synchronized
        fun closeMM() {
            openCount--
            if (openCount == 0) {
                cache!!.close()
                cache = null
            }
        }

        /**
         * Builds the union of all selected lexicons with a throwaway instance, releasing its store
         * reference before returning.
         */
        fun getKeywords(): HashSet<String> {
            val sensitive = WriteSensitive()
            val keywords = sensitive.prepareKeyword()
            sensitive.destroy()
            return keywords
        }
    }

    private val mm = openMM()

    /**
     * This is a copy of the stored set, so edits here reach MMKV only when a select or unselect
     * method writes the whole set back.
     */
    private val mSelected = HashSet(getSelectLexicon())

    private fun getLexiconDirectory(): File {
        return AppFileManager.userDir("write")
    }

    private fun makeLexiconName(name: String): String {
        return MD5Utils.getMD5(name)
    }

    /**
     * On first use nothing is stored yet. The system lexicon's timestamp entry is written, and
     * only the system lexicon is returned as selected. The selection itself is persisted only by a
     * later select or unselect call.
     */
    private fun getSelectLexicon(): MutableSet<String> {
        return if (mm.containsKey(KEY_SELECT)) {
            mm.getStringSet(KEY_SELECT, HashSet())!!
        } else {
            // 初始化系统词库时间戳信息
            mm.putLong(SYSTEM_NAME, SYSTEM_LEXICON_UPDATE_AT)
            hashSetOf(SYSTEM)
        }
    }

    fun getSelectCount(): Int {
        return mSelected.size
    }

    fun isSelectLexicon(id: String): Boolean {
        return mSelected.contains(id)
    }

    fun selectSystemLexicon() {
        if (mSelected.add(SYSTEM)) {
            mm.putStringSet(KEY_SELECT, mSelected)
        }
    }

    fun unSelectSystemLexicon() {
        if (mSelected.remove(SYSTEM)) {
            mm.putStringSet(KEY_SELECT, mSelected)
        }
    }

    fun selectCustomLexicon() {
        if (mSelected.add(CUSTOM)) {
            mm.putStringSet(KEY_SELECT, mSelected)
        }
    }

    fun unSelectCustomLexicon() {
        if (mSelected.remove(CUSTOM)) {
            mm.putStringSet(KEY_SELECT, mSelected)
        }
    }

    /**
     * Info is written only when the id is new. prepareKeyword needs the name entry to find the
     * file and throws without it.
     */
    fun selectOtherLexicon(dto: SensitiveLexiconDto) {
        if (mSelected.add(dto.id)) {
            mm.putStringSet(KEY_SELECT, mSelected)
            // 保存词库信息
            mm.putString("${dto.id}_name", dto.name)
            mm.putInt("${dto.id}_usageLimit", dto.usageLimit)
            mm.putLong("${dto.id}_expireAt", dto.expireAt)
        }
    }

    fun unSelectOtherLexicon(id: String) {
        if (mSelected.remove(id)) {
            mm.putStringSet(KEY_SELECT, mSelected)
            // 删除词库信息
            mm.removeValuesForKeys(arrayOf(
                "${id}_name",
                "${id}_usageLimit",
                "${id}_expireAt",
            ))
        }
    }

    /**
     * The stored timestamp is keyed by lexicon name, so a lexicon whose updateAt matches the saved
     * value is skipped. A lexicon whose name equals SYSTEM_NAME lands on the path prepareKeyword
     * checks before the bundled asset.
     */
    fun downloadLexicon(dtos: List<SensitiveLexiconDto>) {
        for (dto in dtos) {
            if (mm.getLong(dto.name, 0) == dto.updateAt) {
                continue
            }
            val dir = getLexiconDirectory()
            val name = makeLexiconName(dto.name)
            val file = File(dir, name)
            Downloader().download(dto.download, file)
            // 更新词库信息
            mm.putLong(dto.name, dto.updateAt)
        }
    }

    /**
     * For example, a stored list of "a" and "b" yields "a、b".
     */
    fun getCustomLexiconString(): String {
        return getCustomLexicon().joinToString("、")
    }

    /**
     * The list is stored as a JSON array of strings. A parse error or a JSON null yields an empty
     * list instead of failing.
     */
    fun getCustomLexicon(): List<String> {
        val dictionary = try {
            GsonKit.getGson().fromJson<List<String>>(
                mm.getString(KEY_CUSTOM, "[]")!!,
                object : TypeToken<List<String>>() {}.type
            )
        } catch (e: Exception) {
            null
        } ?: ArrayList(0)
        return dictionary
    }

    fun saveCustomLexicon(wordList: List<String>) {
        val json = GsonKit.getGson().toJson(wordList)
        mm.putString(KEY_CUSTOM, json)
    }

    /**
     * Duplicates across lexicons collapse in the set. A downloaded lexicon is skipped when its
     * file is missing or its info is invalid, but an id with no stored name throws.
     */
    fun prepareKeyword(): HashSet<String> {
        val keywords = HashSet<String>()
        // 加载词库
        val directory = getLexiconDirectory()
        for (id in mSelected) {
            if (id == SYSTEM) {
                val file = File(directory, makeLexiconName(SYSTEM_NAME))
                if (file.exists()) {
                    keywords.addAll(loadLexiconData(file))
                } else {
                    keywords.addAll(loadSystemLexiconData());
                }
            } else if (id == CUSTOM) {
                keywords.addAll(getCustomLexicon())
            } else {
                // 读取词库信息
                val name = mm.getString(id + "_name", null) ?: throw NullPointerException()
                val usageLimit = mm.getInt(id + "_usageLimit", 0)
                val expireAt = mm.getLong(id + "_expireAt", 0)
                val file = File(directory, makeLexiconName(name))
                if (!file.exists()) {
                    continue
                }
                // 是否无效
                if (checkLexiconInfoInvalid(usageLimit, expireAt)) {
                    continue
                }
                // 加载词库内容
                keywords.addAll(loadLexiconData(file))
            }
        }
        return keywords
    }

    /**
     * A usageLimit of -1 skips the limit check and an expireAt of 0 skips the expiry check. For
     * example, expireAt 1000 checked at time 1001 gives 1 > 0, so the lexicon is invalid.
     */
    private fun checkLexiconInfoInvalid(usageLimit: Int, expireAt: Long): Boolean {
        return (usageLimit != -1 && !Master.isVip(usageLimit))
                || (expireAt != 0L && System.currentTimeMillis() - expireAt > 0)
    }

    fun findWords(content: String, keyWords: MutableSet<String>): MutableList<WordLocation> {
        val filter = SensitiveWordFilter()
        filter.put(keyWords)
        val locations = filter.getWordLocations(content)
        return locations
    }

    fun destroy() {
        closeMM()
    }

    private fun loadLexiconData(file: File): List<String> {
        var reader: Reader? = null
        try {
            reader = BufferedReader(FileReader(file))
            return reader.readLines()
        } finally {
            reader?.close()
        }
    }

    private fun loadSystemLexiconData(): List<String> {
        return InputStreamReader(AppMain.app.assets.open("data/sensitive")).use { it.readLines() }
    }
}
