/*
 * Keeps a local word table current and builds random names from it. Constructing an instance
 * checks the server lexicon. If its updateAt is newer than the stamp cached under KEY_UPDATE_AT,
 * the CSV is downloaded and imported in batches. Each named method builds raw SQL over
 * named_words, filtering by type, location and often category, and draws random rows with ORDER BY
 * RANDOM(). Two-part results pair two random lists by index, so they hold at most as many entries
 * as the shorter list.
 */
package com.weldalin.mogu.data.doo

import com.csvreader.CsvReader
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.data.po.app.NamedWordPo
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.api.Downloader
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.hold.NamedHolder
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import androidx.sqlite.db.SimpleSQLiteQuery
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * 随机起名
 */
class WriteNamed {
    /**
     * One holder per instance; the import and every query below go through its dao.
     */
    private val db: NamedHolder = NamedHolder.create(AppMain.app)

    /**
     * Runs in the constructor, so building this object starts the lexicon check; db is declared
     * above, so it is already set when this block runs.
     */
    init {
        fetchNamedLexicon()
    }

    /**
     * 自动更新缺少的名库
     */
    private fun fetchNamedLexicon(asyncFetch: Boolean = db.dao().isExist()) {
        // The default is evaluated on each call. When the dao's isExist() is true, the work is
        // deferred 10 seconds through ScheduleTask and rerun with false. Otherwise the download
        // and import run on the calling thread.
        if (asyncFetch) {
            ScheduleTask.schedule("WriteNamed", 10, TimeUnit.SECONDS) {
                fetchNamedLexicon(false)
            }
            return
        }

        val data = Api.app().getRandomNamedLexicon()
        // The import runs only for a strictly newer server stamp; an equal stamp is skipped.
        val lastUpdateAt = AppCache.getLong(KEY_UPDATE_AT)
        if (data.updateAt > lastUpdateAt) {
            val file = File(AppFileManager.getCacheDir(), "named")
            Downloader().download(data.download, file)
            // Uses the platform default charset. readHeaders skips the first row, and each later
            // row holds type, location, optional category, optional condition and content. An
            // empty category or condition is stored as null.
            val reader = CsvReader(file.inputStream(), Charset.defaultCharset())
            val insert = HashSet<NamedWordPo>()
            try {
            reader.readHeaders()
            while (reader.readRecord()) {
                val values = reader.values
                // toInt throws on a non-numeric cell, which ends the import. Rows already flushed
                // stay in the table, but the stamp is not saved, so the next check imports the
                // file again.
                val type = values[0].toInt()
                val location = values[1].toInt()
                val category = if (values[2].isEmpty()) null else values[2].toInt()
                val condition = if (values[3].isEmpty()) null else values[3].toInt()
                val content = values[4]
                val po = NamedWordPo().apply {
                    this.type = type
                    this.location = location
                    this.category = category
                    this.condition = condition
                    this.content = content
                    length = content.length
                }
                insert.add(po)

                // Flushes every 10000 rows; e.g. 25000 rows give two flushes here and one of 5000
                // after the loop.
                if (insert.size == 10000) {
                    L.d("dev_log", "创建：" + insert.size)
                    db.dao().creates(insert)
                    insert.clear()
                }
            }
            } finally {
                reader.close()
            }
            db.dao().creates(insert)
            L.d("dev_log", "创建：" + insert.size)

            // Saved only after the final flush, so a failed import is retried.
            AppCache.putLong(KEY_UPDATE_AT, data.updateAt)
        }
    }

    /**
     * 生成随机姓名
     */
    fun namedHuman(country: Int, surname: String, gender: Int, count: Int): List<String> {
        val list = ArrayList<String>()
        // 选名字
        var s = "SELECT content FROM named_words WHERE type == 1 AND location == 2 AND category == $country"
        // Gender 1 or 2 filters on condition; any other value draws given names of either kind.
        if (gender == 1 || gender == 2) {
            s += " AND condition == $gender"
        }
        s += " ORDER BY RANDOM() limit $count"
        val names = db.dao().listRandom(SimpleSQLiteQuery(s))
        // A non-empty surname other than "1" or "2" is used as given. "1" or "2" instead request
        // random surnames of that length, and an empty string requests random surnames of any
        // length.
        if (surname != "" && surname != "1" && surname != "2") {
            for (name in names) {
                // Country 3 puts the given name first with a dot before the surname; others put
                // the surname first with no separator.
                if (country == 3) {
                    // 名字在前，姓氏在后
                    list.add("$name.$surname")
                } else {
                    list.add("$surname$name")
                }
            }
        } else {
            // 选姓氏
            var surnameLength = ""
            // Reached only with "" or "1" or "2", and toInt runs only for the last two; e.g. "2"
            // adds length == 2.
            if (surname != "") surnameLength = " AND length == ${surname.toInt()}"
            s = "SELECT content FROM named_words WHERE type == 1 AND location == 1 AND category == $country$surnameLength ORDER BY RANDOM() limit $count"
            val surnames = db.dao().listRandom(SimpleSQLiteQuery(s))

            var i = 0
            for (name in names) {
                // Stops at the shorter list: 5 given names and 3 surnames yield 3 results.
                if (i >= surnames.size) break
                if (country == 3) {
                    // 名字在前，姓氏在后
                    list.add( "$name.${surnames[i]}")
                } else {
                    list.add( "${surnames[i]}$name")
                }
                i++
            }
        }
        return list
    }

    /**
     * 生产随机地点
     */
    fun namedPlace(place: Int, suffix: String, count: Int): List<String> {
        val list = ArrayList<String>()
        // place 为 3 时单独处理
        if (place == 3) {
            // Place 3 reads location 0 rows as finished names and returns them directly, ignoring
            // suffix.
            val names = "SELECT content FROM named_words WHERE type == 2 AND location == 0" +
                    " AND category == 3" + " ORDER BY RANDOM() limit $count"
            return db.dao().listRandom(SimpleSQLiteQuery(names))
        }

        // 选名字
        var s = if (place > 0) "SELECT content FROM named_words WHERE type == 2 AND location == 1 AND category == $place"
        else "SELECT content FROM named_words WHERE type == 2 AND location == 1"
        // A place of 0 or less drops the category filter and draws from every category.
        s += " ORDER BY RANDOM() limit $count"
        val names = db.dao().listRandom(SimpleSQLiteQuery(s))

        // An empty suffix draws location 2 suffixes under the same category rule and pairs them by
        // index, stopping at the shorter list. Otherwise the given suffix is appended to every
        // name.
        if (suffix == "") {
            // 选后缀
            s = if (place > 0) "SELECT content FROM named_words WHERE type == 2 AND location == 2 AND category == $place"
            else "SELECT content FROM named_words WHERE type == 2 AND location == 2"
            s += " ORDER BY RANDOM() limit $count"
            val suffixes = db.dao().listRandom(SimpleSQLiteQuery(s))

            var i = 0
            for (name in names) {
                if (i >= suffixes.size) break
                list.add("$name${suffixes[i]}")
                i++
            }
        } else {
            for (name in names) {
                list.add("$name$suffix")
            }
        }
        return list
    }

    /**
     * Returns complete type 3 entries from location 0; a type above 0 narrows the draw to that
     * category, otherwise every category is drawn.
     */
    fun namedGong(type: Int, count: Int): List<String> {
        var s = if (type > 0) "SELECT content FROM named_words WHERE type == 3 AND location == 0 AND category == $type"
        else "SELECT content FROM named_words WHERE type == 3 AND location == 0"
        s += " ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }

    /**
     * 生成随机势力
     */
    fun namedPower(suffix: String, count: Int): List<String> {
        val list = ArrayList<String>()

        // 选名字
        val namesS = "SELECT content FROM named_words WHERE type == 4 AND category == 1 AND location == 1 ORDER BY RANDOM() limit $count"
        val names = db.dao().listRandom(SimpleSQLiteQuery(namesS))
        // Type 4 always reads category 1. An empty suffix pairs random location 2 suffixes by
        // index; otherwise the given suffix follows each name.
        if (suffix == "") {
            // 选后缀
            val suffixesS = "SELECT content FROM named_words WHERE type == 4 AND category == 1 AND location == 2 ORDER BY RANDOM() limit $count"
            val suffixes = db.dao().listRandom(SimpleSQLiteQuery(suffixesS))

            var i = 0
            for (name in names) {
                if (i >= suffixes.size) break
                list.add("$name${suffixes[i]}")
                i++
            }
        } else {
            for (name in names) {
                list.add("$name$suffix")
            }
        }
        return list
    }

    /**
     * 生成境界等级
     */
    fun namedLevel(): List<String> {
        val list = ArrayList<String>()
        // 选阶级
        val namesS = "SELECT content FROM named_words WHERE type == 5 AND category == 1 AND location == 1" +
                " ORDER BY RANDOM() limit 1"
        // One row's content is split on ";" below and every part gets the same single suffix; e.g.
        // "A;B;C" with suffix "X" gives AX, BX and CX.
        val names = db.dao().random(SimpleSQLiteQuery(namesS))
        // 选后缀
        val suffixesS = "SELECT content FROM named_words WHERE type == 5 AND category == 1 AND location == 2" +
                " ORDER BY RANDOM() limit 1"
        val suffix = db.dao().random(SimpleSQLiteQuery(suffixesS))
        for (name in names.split(";")) {
            list.add("$name$suffix")
        }
        return list
    }

    /**
     * 生成随机妖兽
     */
    fun namedAnimal(count: Int): List<String> {
        // Types 6 to 11 share this form: one filter on type with location 0, returning up to count
        // rows as drawn.
        val s = "SELECT content FROM named_words WHERE type == 6 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }
    
    /**
     * 生成随机丹药
     */
    fun namedMedicine(count: Int): List<String> {
        val s = "SELECT content FROM named_words WHERE type == 7 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }
    /**
     * 生成随机魔兽
     */
    fun namedMonster(count: Int): List<String> {
        val s = "SELECT content FROM named_words WHERE type == 8 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }

    /**
     * 生成随机功法
     */
    fun namedMove(count: Int): List<String> {
        val s = "SELECT content FROM named_words WHERE type == 9 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }
    /**
     * 生成随机法宝
     */
    fun namedTreasure(count: Int): List<String> {
        val s = "SELECT content FROM named_words WHERE type == 10 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }

    /**
     * 生成随机兵器
     */
    fun namedWeapon(count: Int): List<String> {
        val s = "SELECT content FROM named_words WHERE type == 11 AND location == 0 ORDER BY RANDOM() limit $count"
        return db.dao().listRandom(SimpleSQLiteQuery(s))
    }

    /**
     * 手动关闭数据库连接
     */
    fun destroy() {
        // Closes the holder opened at construction; call it after the last query on this instance.
        db.close()
    }

    /**
     * KEY_UPDATE_AT names the AppCache entry holding the updateAt of the last completed import.
     */
    companion object {
        /** 最后更新时间 */
        private const val KEY_UPDATE_AT = "random_named_update_at"
    }
}
