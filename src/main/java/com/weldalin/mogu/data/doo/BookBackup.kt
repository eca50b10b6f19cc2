/*
 * Moves a whole book, or one chapter, between the database and files. exportBook pages each table
 * of a book into CSV files beside a book.json, then zips that folder with PASSWORD into a .mgu
 * file, and importBookFromMg reads such an archive back into a new book. The import has to go
 * parent before child: volume, category and item rows are inserted first, and their backup ids are
 * mapped to new ids that the chapter, item and property rows then look up. importBookFromTxt
 * builds a book from a plain text file through BookParser, and importChapterFromTxt adds one text
 * file as a single chapter. importBookFromIcz and its private helpers read an older JSON archive
 * layout and create rows one by one or per volume, and the book imports hand chapters to
 * FullTextSearchManager.makeChapterFtsByBookId once they are written.
 */
package com.weldalin.mogu.data.doo

import com.csvreader.CsvReader
import com.csvreader.CsvWriter
import com.weldalin.mogu.data.dto.backup.OldBackupBook
import com.weldalin.mogu.data.dto.backup.OldBackupBookSetting
import com.weldalin.mogu.data.dto.backup.OldBackupBookSettingGroup
import com.weldalin.mogu.data.dto.backup.OldBackupBookSettingValue
import com.weldalin.mogu.data.dto.backup.OldBackupBookVolume
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.po.writer.OutlinePo
import com.weldalin.mogu.data.po.writer.SettingCategoryPo
import com.weldalin.mogu.data.po.writer.SettingItemPo
import com.weldalin.mogu.data.po.writer.SettingPropertyPo
import com.weldalin.mogu.data.po.writer.VolumePo
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.FullTextSearchManager
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.mvp.model.db.manage.virtual.BackupManager
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.mvp.model.kit.bookparser.BookParser
import com.weldalin.mogu.tool.util.CompressUtil
import com.weldalin.mogu.tool.util.FileUtils
import com.weldalin.mogu.tool.util.JsonUtil
import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.WriteUtil
import java.io.File
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.HashMap

/**
 * 书籍备份和还原
 */
class BookBackup {
    /**
     * The same password zips archives in exportBook and unzips them in importBookFromMg, so
     * changing it leaves .mgu files made before the change unreadable by the importer.
     */
    companion object {
        const val PASSWORD = "mogu@MZ.2#nfin"
    }

    /**
     * 导出章节为txt文本文件
     * @return txt文件
     */
    fun exportChapter(chapterId: Long, toDir: File): File {
        // The chapter title becomes the txt file name and its content the text; the result is
        // whatever FileUtils.createTxt creates inside toDir.
        val chapter = ChapterManager.getChapter(chapterId)
        return FileUtils.createTxt(toDir, chapter.title, chapter.content)
    }

    /**
     * 导出书籍为mg文件
     * @return mg文件
     */
    fun exportBook(bookId: Long, toDir: File): File {
        // getInBookBackup yields null for an unknown id, and the export then stops with an
        // AppException before any temp folder or archive is created.
        val po = BookManager.dao().getInBookBackup(bookId)
        if (po == null) throw AppException("书籍不存在")

        // Only these four keys go into book.json; importBookFromMg reads name, cover and intro
        // back as Strings, while exportTime is written but not read there.
        val bookMap = HashMap<String, Any>(5)
        bookMap["name"] = po.name
        bookMap["cover"] = po.cover
        bookMap["intro"] = po.intro
        // Milliseconds divided by 1000 give whole seconds, e.g. 5999 ms is stored as 5.
        bookMap["exportTime"] = System.currentTimeMillis() / 1000L // 导出时间

        // A new cache folder for each call, named with the current millisecond, collects every
        // file that goes into the archive.
        val tmpDir = AppFileManager.cacheDir("export-" + System.currentTimeMillis())
        // The archive takes the book name plus .mgu; it is only written by the zip step at the
        // end.
        val bookMgFile = File(toDir, po.name + ".mgu")
        // 第一步：写入书籍信息
        FileUtils.createStringFile(tmpDir, "book.json", GsonKit.getGson().toJson(bookMap))

        // 第二步：写入分卷数据
        val volumeCsv = File(tmpDir, "volume.csv")
        // importBookFromMg reads these files with the same comma separator and
        // Charset.defaultCharset(), so changing either here needs the same change there.
        val volumeCsvWriter = CsvWriter(volumeCsv.absolutePath, ',', Charset.defaultCharset())
        volumeCsvWriter.writeRecord(arrayOf("backupId", "name", "sort", "intro"))
        // Offset paging: page 1 reads rows 0 to 9999 and page 2 starts at offset 10000; only an
        // empty page ends the loop, so one more query runs after the last rows.
        var page = 0
        var volumes: List<VolumePo>
        while (true) {
            page++
            try {
                volumes = VolumeManager.dao().listInBookBackup(bookId, 10000, (page - 1) * 10000)
                if (volumes.isEmpty()) break

                for (volume in volumes) {
                    // The volume id is written as backupId so the importer can map chapter
                    // parentId values to new volumes; the column order must match the positions
                    // importBookFromMg reads: 0 id, 1 name, 2 sort, 3 intro.
                    volumeCsvWriter.writeRecord(arrayOf(
                        volume.id.toString(),
                        volume.name,
                        volume.sort.toString(),
                        volume.intro
                    ), true)
                }
                // Flushing after each page writes that page to disk before the next query.
                volumeCsvWriter.flush()
            } catch (e: Throwable) {
                // On any failure the writer is closed to release the file, and the error is thrown
                // on to the caller.
                volumeCsvWriter.close()
                throw e
            }
        }
        // The loop leaves only through the break inside try, so this close covers the success
        // path.
        volumeCsvWriter.close()

        // 第三步：写入章节数据
        val chapterCsv = File(tmpDir, "chapter.csv")
        val chapterCsvWriter = CsvWriter(chapterCsv.absolutePath, ',', Charset.defaultCharset())
        // parentId holds the chapter's volume id, which the importer translates through the map
        // built from volume.csv; chapters are paged 5000 at a time, half the volume page size.
        chapterCsvWriter.writeRecord(arrayOf("parentId", "title", "sort", "content", "wordCount"))
        page = 0
        var chapters: List<ChapterPo>
        while (true) {
            page++
            try {
                chapters = ChapterManager.dao().listInBookBackup(bookId, 5000, (page - 1) * 5000)
                if (chapters.isEmpty()) break

                for (chapter in chapters) {
                    chapterCsvWriter.writeRecord(arrayOf(
                        chapter.volumeId.toString(),
                        chapter.title,
                        chapter.sort.toString(),
                        chapter.content,
                        chapter.wordCount.toString(),
                    ), true)
                }
                chapterCsvWriter.flush()
            } catch (e: Throwable) {
                chapterCsvWriter.close()
                throw e
            }
        }
        chapterCsvWriter.close()

        // 第四步：写入大纲数据
        val outlineCsv = File(tmpDir, "outline.csv")
        val outlineCsvWriter = CsvWriter(outlineCsv.absolutePath, ',', Charset.defaultCharset())
        outlineCsvWriter.writeRecord(arrayOf("title", "sort", "content", "wordCount"))
        page = 0
        var outlines: List<OutlinePo>
        while (true) {
            page++
            try {
                // Outlines belong only to the book, so no id column is written and the importer
                // needs no mapping for them.
                outlines = OutlineManager.dao().listInBookBackup(bookId, 5000, (page - 1) * 5000)
                if (outlines.isEmpty()) break

                for (outline in outlines) {
                    outlineCsvWriter.writeRecord(arrayOf(
                        outline.title,
                        outline.sort.toString(),
                        outline.content,
                        outline.wordCount.toString(),
                    ), true)
                }
                outlineCsvWriter.flush()
            } catch (e: Throwable) {
                outlineCsvWriter.close()
                throw e
            }
        }
        outlineCsvWriter.close()

        // 第五步：写入设定数据
        // 1、设定分类
        val settingCategoryCsv = File(tmpDir, "setting_category.csv")
        val settingCategoryCsvWriter = CsvWriter(settingCategoryCsv.absolutePath, ',', Charset.defaultCharset())
        // backupId is the category id, which setting_item.csv later uses as its parentId.
        settingCategoryCsvWriter.writeRecord(arrayOf("backupId", "name", "sort"))
        page = 0
        var categories: List<SettingCategoryPo>
        while (true) {
            page++
            try {
                categories = SettingManager.dao().listCategoryInBookBackup(bookId, 10000, (page - 1) * 10000)
                if (categories.isEmpty()) break

                for (category in categories) {
                    settingCategoryCsvWriter.writeRecord(arrayOf(
                        category.id.toString(),
                        category.name,
                        category.sort.toString(),
                    ), true)
                }
                settingCategoryCsvWriter.flush()
            } catch (e: Throwable) {
                settingCategoryCsvWriter.close()
                throw e
            }
        }
        settingCategoryCsvWriter.close()
        // 2、设定条目
        val settingItemCsv = File(tmpDir, "setting_item.csv")
        val settingItemCsvWriter = CsvWriter(settingItemCsv.absolutePath, ',', Charset.defaultCharset())
        // Items carry both parentId (their category id) and their own backupId, because properties
        // refer to items by that id.
        settingItemCsvWriter.writeRecord(arrayOf("parentId", "backupId", "name", "sort", "intro"))
        page = 0
        var items: List<SettingItemPo>
        while (true) {
            page++
            try {
                items = SettingManager.dao().listItemInBookBackup(bookId, 10000, (page - 1) * 10000)
                if (items.isEmpty()) break

                for (item in items) {
                    settingItemCsvWriter.writeRecord(arrayOf(
                        item.categoryId.toString(),
                        item.id.toString(),
                        item.name,
                        item.sort.toString(),
                        item.intro,
                    ), true)
                }
                settingItemCsvWriter.flush()
            } catch (e: Throwable) {
                settingItemCsvWriter.close()
                throw e
            }
        }
        settingItemCsvWriter.close()
        // 3、设定属性
        val settingPropertyCsv = File(tmpDir, "setting_property.csv")
        val settingPropertyCsvWriter = CsvWriter(settingPropertyCsv.absolutePath, ',', Charset.defaultCharset())
        // Properties are leaves: parentId is the item id and nothing refers back to them, so they
        // need no id column of their own.
        settingPropertyCsvWriter.writeRecord(arrayOf("parentId", "name", "sort", "content"))
        page = 0
        var properties: List<SettingPropertyPo>
        while (true) {
            page++
            try {
                properties = SettingManager.dao().listPropertyInBookBackup(bookId, 10000, (page - 1) * 10000)
                if (properties.isEmpty()) break

                for (property in properties) {
                    settingPropertyCsvWriter.writeRecord(arrayOf(
                        property.itemId.toString(),
                        property.name,
                        property.sort.toString(),
                        property.content,
                    ), true)
                }
                settingPropertyCsvWriter.flush()
            } catch (e: Throwable) {
                settingPropertyCsvWriter.close()
                throw e
            }
        }
        settingPropertyCsvWriter.close()

        // 第六步：打包并删除临时文件
        CompressUtil.zip(tmpDir.absolutePath, bookMgFile.absolutePath, false, PASSWORD)
        // This runs after the zip, so the archive is built while the CSV and JSON files still
        // exist.
        FileUtils.deleteDirectory(tmpDir, true)
        return bookMgFile
    }

    /**
     * 导入章节从txt文本文件
     */
    fun importChapterFromTxt(file: File, volumeId: Long) {
        // 获取章节名
        var title = file.name
        // The title is the file name up to the first dot: "Part 1.v2.txt" gives "Part 1", a name
        // without a dot is kept whole, and a name starting with a dot gives an empty title.
        val i = title.indexOf(".")
        if (i > -1) {
            title = title.substring(0, i)
        }

        // 取txt文件内容（最大不超过3W字）
        val content = FileUtils.getString(file, 30000)

        // 是否输入字数超出限制
        if (WriteUtil.wordsCount(content) > 20000) {
            // Reading passes 30000 to FileUtils.getString, while this cap is 20000 words as
            // counted by WriteUtil; a file over the cap is rejected before anything is written to
            // the database.
            throw AppException("导入失败，字数超过上限20000")
        }

        // The stored word count comes from the same WriteUtil.wordsCount used by the limit check
        // above.
        ChapterManager.create(volumeId, title, content, WriteUtil.wordsCount(content))
    }

    /**
     * 导入书籍从txt文本文件
     */
    fun importBookFromTxt(file: File) {
        val parser = BookParser(file)
        // If parse() returns false, the import stops before any book row is created.
        if (!parser.parse()) {
            throw AppException("文件解析失败")
        }

        //
        // 第一步：建立书籍
        //
        val bookName = Values.stringConstraint(parser.book.name, 1, 20)
        // The name is bounded 1 to 20 and the intro 0 to 1000 through Values.stringConstraint; the
        // cover is empty because a text file has none.
        val bookId = BookManager.create(bookName, "", Values.stringConstraint(parser.book.intro, 0, 1000))

        //
        // 第二步：导入分卷和章节
        //
        if (Lists.ok(parser.getBookVolumes())) {
            // Declared outside try so that finally can close it; it stays null if
            // openChapterContentAccess throws.
            var randomAccessFile: RandomAccessFile? = null
            try {
                randomAccessFile = parser.openChapterContentAccess()

                //
                // 第一步：建立分卷
                //
                val volumePoList: MutableList<VolumePo> = ArrayList()
                var volumeSort = 0
                for (item in parser.getBookVolumes()) {
                    val po = VolumePo()
                    po.bookId = bookId
                    po.name = Values.stringConstraint(item.name, 1, 20)
                    // Pre-increment gives the sorts 100, 200, 300 to the first three volumes.
                    po.sort = 100 * ++volumeSort
                    po.intro = ""
                    volumePoList.add(po)
                }
                // All volumes are inserted in one call, and ids is used by position below, so the
                // code relies on it following volumePoList order: volume k gets ids[k].
                val ids = BackupManager.createVolumes(volumePoList)

                //
                // 第二步：导入某个分卷下面的章节
                //
                val chapterPoList: MutableList<ChapterPo> = ArrayList()
                var volumeIndex = 0
                for (volume in parser.getBookVolumes()) {
                    if (Lists.ok(volume.chapters)) {
                        var i = 0
                        for (chapter in volume.chapters) {
                            // Chapter text is read through the shared RandomAccessFile opened
                            // above; chapters whose content comes back empty are dropped.
                            val content = parser.getChapterContent(randomAccessFile, chapter)
                            if (content.isNotEmpty()) {
                                val po = ChapterPo()
                                po.bookId = bookId
                                // volumeIndex moves on once per parser volume, including volumes
                                // without chapters, so it stays in step with ids.
                                po.volumeId = ids[volumeIndex]
                                po.title = Values.stringConstraint(chapter.name, 1, 40)
                                // i counts every chapter in the volume, skipped empty ones too, so
                                // sorts restart at 100 in each volume and can have gaps: if
                                // chapter 1 is empty, chapter 2 still gets 200.
                                po.sort = 100 * (i + 1)
                                po.content = Values.stringConstraint(content, 0, 20000)
                                // The count is taken from the bounded content that is actually
                                // stored.
                                po.wordCount = WriteUtil.wordsCount(po.content)
                                chapterPoList.add(po)
                                // 积累一定数量5000后提交
                                if (chapterPoList.size == 5000) {
                                    // Batches of 5000 keep memory bounded, and clear() empties the
                                    // list after each insert so no row is written twice.
                                    BackupManager.createChapters(chapterPoList)
                                    chapterPoList.clear()
                                }
                            }
                            ++i
                        }
                    }
                    ++volumeIndex
                }

                // Writes the last partial batch, e.g. 12000 chapters become inserts of 5000, 5000
                // and 2000.
                if (chapterPoList.isNotEmpty()) {
                    BackupManager.createChapters(chapterPoList)
                    chapterPoList.clear()
                }
            } finally {
                // Runs on success and on failure: the content file is closed and the search index
                // is rebuilt for whatever chapters were inserted.
                parser.closeChapterContentAccess(randomAccessFile)
                // 启动上传章节到fts分词表
                FullTextSearchManager.makeChapterFtsByBookId(bookId)
            }
        }
    }

    /**
     * 导入书籍从mg文件
     */
    fun importBookFromMg(file: File) {
        // All the work below sits inside try, so the extracted folder is deleted in finally
        // whatever step fails.
        val tmpDir = AppFileManager.cacheDir("import-" + System.currentTimeMillis())
        try {
        // Needs the same PASSWORD that exportBook zipped with.
        CompressUtil.unzip(file.absolutePath, tmpDir.absolutePath, PASSWORD)

        val bookJson = File(tmpDir,"book.json")
        val bookMap = JsonUtil.getMap(FileUtils.getString(bookJson))

        // A missing or non-string name, cover or intro makes these casts throw, which ends the
        // import before any book is created.
        val name = bookMap["name"] as String
        val cover = bookMap["cover"] as String
        val intro = bookMap["intro"] as String

        //
        // 第一步：建立书籍
        //
        val bookId = BookManager.create(name, cover, intro)

        //
        // 第二步：建立分卷
        //
        // 备份文件volumeId:新的volumeId
        val tmpVolumeIds: MutableMap<Long,Long> = HashMap()
        // 导入后，修改原来章节的volumeId
        val volumeCsv = File(tmpDir, "volume.csv")
        // Each CSV is optional; without volume.csv, tmpVolumeIds stays empty and every chapter row
        // is skipped later.
        if (volumeCsv.exists()) {
            val volumeCsvReader = CsvReader(volumeCsv.absolutePath, ',', Charset.defaultCharset())
            // readHeaders consumes the header line, so readRecord starts at the data rows and
            // fields are read by position, not by name.
            volumeCsvReader.readHeaders()

            val volumePoList = ArrayList<VolumePo>()
            try {
            while (volumeCsvReader.readRecord()) {
                val content = volumeCsvReader.values
                val po = VolumePo()
                // The backup id is kept in po.id so it can serve as the map key once the insert
                // returns new ids in list order.
                po.id = content[0].toLong()
                po.bookId = bookId
                po.name = content[1]
                po.sort = content[2].toInt()
                po.intro = content[3]
                volumePoList.add(po)

                // Every 10000 rows the batch is inserted and each backup id is mapped to its new
                // id, e.g. backup volume 7 to new id 42, before the list is cleared.
                if (volumePoList.size == 10000) {
                    val ids = BackupManager.createVolumes(volumePoList) // 批量插入分卷记录
                    var i = 0
                    for (volume in volumePoList) {
                        tmpVolumeIds[volume.id] = ids[i++]
                    }
                    volumePoList.clear()
                }
            }
            } finally {
                // Closed in finally so the reader is released even if a malformed field makes
                // toLong or toInt throw.
                volumeCsvReader.close()
            }

            // Inserts and maps the rows left over after the last full batch of 10000.
            if (volumePoList.isNotEmpty()) {
                val ids = BackupManager.createVolumes(volumePoList) // 批量插入分卷记录
                var i = 0
                for (volume in volumePoList) {
                    tmpVolumeIds[volume.id] = ids[i++]
                }
                volumePoList.clear()
            }
        }

        //
        // 第三步：建立章节
        //
        val chapterCsv = File(tmpDir, "chapter.csv")
        // The search index is rebuilt only when chapter.csv exists, and only after every chapter
        // batch has been written.
        if (chapterCsv.exists()) {
            val chapterCsvReader = CsvReader(chapterCsv.absolutePath, ',', Charset.defaultCharset())
            chapterCsvReader.readHeaders()

            val chapterPoList = ArrayList<ChapterPo>()
            try {
            while (chapterCsvReader.readRecord()) {
                val content = chapterCsvReader.values

                val po = ChapterPo()
                po.bookId = bookId
                // A chapter whose parentId has no mapped volume is skipped by continue before it
                // is added; a malformed number throws instead.
                po.volumeId = tmpVolumeIds[content[0].toLong()] ?: continue
                po.title = content[1]
                po.sort = content[2].toInt()
                po.content = content[3]
                // wordCount is taken from the file, not recounted from content.
                po.wordCount = content[4].toInt()
                chapterPoList.add(po)

                if (chapterPoList.size == 5000) {
                    BackupManager.createChapters(chapterPoList) // 批量插入章节记录
                    chapterPoList.clear()
                }
            }
            } finally {
                chapterCsvReader.close()
            }

            if (chapterPoList.isNotEmpty()) {
                BackupManager.createChapters(chapterPoList) // 批量插入章节记录
                chapterPoList.clear()
            }

            // 上传章节到fts分词表
            FullTextSearchManager.makeChapterFtsByBookId(bookId)
        }

        //
        // 第四步：写入大纲数据
        //
        val outlineCsv = File(tmpDir, "outline.csv")
        // Outlines need no mapping; positions follow the outline.csv header: title, sort, content,
        // wordCount.
        if (outlineCsv.exists()) {
            val outlineCsvReader = CsvReader(outlineCsv.absolutePath, ',', Charset.defaultCharset())
            outlineCsvReader.readHeaders()

            val outlinePoList = ArrayList<OutlinePo>()
            try {
            while (outlineCsvReader.readRecord()) {
                val content = outlineCsvReader.values

                val po = OutlinePo()
                po.bookId = bookId
                po.title = content[0]
                po.sort = content[1].toInt()
                po.content = content[2]
                po.wordCount = content[3].toInt()
                outlinePoList.add(po)

                if (outlinePoList.size == 5000) {
                    BackupManager.createOutlines(outlinePoList) // 批量插入大纲记录
                    outlinePoList.clear()
                }
            }
            } finally {
                outlineCsvReader.close()
            }

            if (outlinePoList.isNotEmpty()) {
                BackupManager.createOutlines(outlinePoList) // 批量插入大纲记录
                outlinePoList.clear()
            }
        }

        //
        // 第五步：写入设定数据
        //
        // 1、设定分类 备份文件categoryId:新的categoryId
        val tmpCategoryIds: MutableMap<Long,Long> = HashMap()
        val settingCategoryCsv = File(tmpDir, "setting_category.csv")
        // Categories have to be imported before items, because items look up the tmpCategoryIds
        // filled here.
        if (settingCategoryCsv.exists()) {
            val settingCategoryCsvReader = CsvReader(settingCategoryCsv.absolutePath, ',', Charset.defaultCharset())
            settingCategoryCsvReader.readHeaders()

            val settingCategoryPoList: MutableList<SettingCategoryPo> = ArrayList()
            try {
            while (settingCategoryCsvReader.readRecord()) {
                val content = settingCategoryCsvReader.values

                val po = SettingCategoryPo()
                // Holds the backup category id as the map key, as for volumes above.
                po.id = content[0].toLong()
                po.bookId = bookId
                po.name = content[1]
                po.sort = content[2].toInt()
                settingCategoryPoList.add(po)

                if (settingCategoryPoList.size == 10000) {
                    val ids = BackupManager.createSettingCategories(settingCategoryPoList)
                    var i = 0
                    for (po2 in settingCategoryPoList) {
                        tmpCategoryIds[po2.id] = ids[i++]
                    }
                    settingCategoryPoList.clear()
                }
            }
            } finally {
                settingCategoryCsvReader.close()
            }

            if (settingCategoryPoList.isNotEmpty()) {
                val ids = BackupManager.createSettingCategories(settingCategoryPoList)
                var i = 0
                for (po2 in settingCategoryPoList) {
                    tmpCategoryIds[po2.id] = ids[i++]
                }
                settingCategoryPoList.clear()
            }
        }
        // 2、设定条目 备份文件itemId:新的itemId
        val tmpItemIds: MutableMap<Long,Long> = HashMap()
        val settingItemCsv = File(tmpDir, "setting_item.csv")
        if (settingItemCsv.exists()) {
            val settingItemCsvReader = CsvReader(settingItemCsv.absolutePath, ',', Charset.defaultCharset())
            settingItemCsvReader.readHeaders()

            val settingItemPoList = ArrayList<SettingItemPo>()
            try {
            while (settingItemCsvReader.readRecord()) {
                val content = settingItemCsvReader.values

                val po = SettingItemPo()
                // Column 1 is the item's own backup id and column 0 its category id; if the
                // category was not imported, the row is skipped.
                po.id = content[1].toLong()
                po.bookId = bookId
                po.categoryId = tmpCategoryIds[content[0].toLong()] ?: continue
                po.name = content[2]
                po.sort = content[3].toInt()
                po.intro = content[4]
                settingItemPoList.add(po)

                if (settingItemPoList.size == 10000) {
                    val ids = BackupManager.createSettingItems(settingItemPoList)
                    var i = 0
                    for (po2 in settingItemPoList) {
                        tmpItemIds[po2.id] = ids[i++]
                    }
                    settingItemPoList.clear()
                }
            }
            } finally {
                settingItemCsvReader.close()
            }

            if (settingItemPoList.isNotEmpty()) {
                val ids = BackupManager.createSettingItems(settingItemPoList)
                var i = 0
                for (po2 in settingItemPoList) {
                    tmpItemIds[po2.id] = ids[i++]
                }
                settingItemPoList.clear()
            }
        }
        // 3、设定属性
        val settingPropertyCsv = File(tmpDir, "setting_property.csv")
        if (settingPropertyCsv.exists()) {
            val settingPropertyCsvReader = CsvReader(settingPropertyCsv.absolutePath, ',', Charset.defaultCharset())
            settingPropertyCsvReader.readHeaders()

            val settingPropertyPoList = ArrayList<SettingPropertyPo>()
            try {
            while (settingPropertyCsvReader.readRecord()) {
                val content = settingPropertyCsvReader.values

                val po = SettingPropertyPo()
                po.bookId = bookId
                // Properties whose item was not imported, including items skipped for a missing
                // category, are skipped too.
                po.itemId = tmpItemIds[content[0].toLong()] ?: continue
                po.name = content[1]
                po.sort = content[2].toInt()
                po.content = content[3]
                settingPropertyPoList.add(po)

                if (settingPropertyPoList.size == 10000) {
                    BackupManager.createSettingProperties(settingPropertyPoList)
                    settingPropertyPoList.clear()
                }
            }
            } finally {
                settingPropertyCsvReader.close()
            }

            if (settingPropertyPoList.isNotEmpty()) {
                BackupManager.createSettingProperties(settingPropertyPoList)
                settingPropertyPoList.clear()
            }
        }

        //
        // 第六步：删除临时文件
        //
        } finally {
            // Deletes the extracted files even after a failure; rows inserted before the failure
            // stay in the database.
            FileUtils.deleteDirectory(tmpDir, true)
        }
    }

    /**
     * ------------------------
     * 兼容旧版本
     * ------------------------
     */

    /**
     * 导入书籍从icz文件
     */
    fun importBookFromIcz(file: File) {
        val tmpDir = AppFileManager.cacheDir("import-" + System.currentTimeMillis())
        // Older archives use their own fixed password, different from PASSWORD; unzip returns the
        // extracted files, which are scanned below by name.
        val files = CompressUtil.unzip(file.absolutePath, tmpDir.absolutePath, "mzcz@YS.2#nfi")

        var bookId: Long = 0
        // 先找到书本文件进行创建书,拿到创建书的ID
        for (file1 in files) {
            // book.json has to be handled before any volume, because each volume needs the new
            // book id; only the first match is used.
            if (file1.name == "book.json") {
                bookId = createBook(file1)
                break
            }
        }
        // 创建分卷
        for (file1 in files) {
            // Each file whose name starts with volume_ holds one volume and its chapters, and
            // these are imported in the order unzip returned them.
            if (file1.name.startsWith("volume_")) {
                createVolume(file1, bookId)
            }
        }
        // 删除临时文件夹
        FileUtils.deleteDirectory(tmpDir, true)
    }

    /**
     * 创建书籍
     */
    private fun createBook(file: File): Long {
        val gson = GsonKit.getGson()
        val content = FileUtils.getString(file)
        // Gson maps the whole book.json onto OldBackupBook; imageUrl becomes the cover and brief
        // becomes the intro.
        val book = gson.fromJson(content, OldBackupBook::class.java)

        val name = Values.stringConstraint(book.name, 1, 20)
        val cover = Values.stringConstraint(book.imageUrl, 0, 200)
        val intro = Values.stringConstraint(book.brief, 0, 1000)
        val bookId = BookManager.create(name, cover, intro)

        // 创建完书籍，创建设定项
        createSetting(bookId, book.bookSetting)
        return bookId
    }

    /**
     * 创建设定项
     */
    private fun createSetting(bookId: Long, bookSettings: List<OldBackupBookSettingGroup>) {
        // Sorts are given by position: categories get 100, 200 and so on, and items and properties
        // restart at 100 inside each parent.
        var categorySort = 0
        for (settingGroup in bookSettings) {
            val categoryName = Values.stringConstraint(settingGroup.title, 1, 10)
            // 先创建分类
            val categoryId = SettingManager.createCategory(bookId, categoryName, (++categorySort) * 100)
            // Rows here are created one call at a time, each returning the id its children need,
            // unlike the batched inserts of the mg import.
            val settingValues: List<OldBackupBookSetting> = settingGroup.settingContentList

            // 创建某个分类下面的设定项
            var itemSort = 0
            for (value in settingValues) {
                val itemName = Values.stringConstraint(value.title, 1, 20)
                val intro = Values.stringConstraint(value.content, 0, 10000)
                // The returned itemId ties the properties created below to this item.
                val itemId = SettingManager.createItem(bookId, categoryId, itemName, (++itemSort) * 100, intro)

                val propertyValues: List<OldBackupBookSettingValue> = value.details
                // 创建某个条目下面的属性
                var propertySort = 0
                for (value2 in propertyValues) {
                    val propertyName = Values.stringConstraint(value2.title, 1, 10)
                    val propertyValue = Values.stringConstraint(value2.content, 0, 1000)
                    SettingManager.createProperty(bookId, itemId, propertyName, (++propertySort) * 100, propertyValue)
                }
            }
        }
    }

    /**
     * 创建分卷
     */
    private fun createVolume(file: File, bookId: Long) {
        val gson = GsonKit.getGson()
        val content = FileUtils.getString(file)
        val volume = gson.fromJson(content, OldBackupBookVolume::class.java)

        val volumeName = Values.stringConstraint(volume.volumeTitle, 1, 20)
        val brief = Values.stringConstraint(volume.brief, 0, 500)
        // The volume sort is taken from the file as it is, whereas the txt import numbers volumes
        // itself.
        val volumeId = VolumeManager.createVolume(bookId, volumeName, brief, volume.sort)

        // 创建章节
        val chapters = ArrayList<ChapterPo>(volume.bookChapterList.size)
        for (chapter in volume.bookChapterList) {
            val po = ChapterPo()
            po.bookId = bookId
            po.volumeId = volumeId
            po.title = Values.stringConstraint(chapter.chapterTitle, 1, 40)
            // Chapter sort and wordCount come from the file; wordCount is not recounted from the
            // content.
            po.sort = (chapter.sort.toInt())
            // Content is bounded to 30000 here, while the txt imports cap chapters at 20000.
            po.content = Values.stringConstraint(chapter.content, 0, 30000.toInt())
            po.wordCount = chapter.wordsCount.toInt()
            chapters.add(po)
        }
        if (chapters.isNotEmpty()) {
            // A volume's chapters go in a single createChapters call, and the index rebuild for
            // the whole book runs after every volume that has chapters.
            BackupManager.createChapters(chapters)
            // 章节创建完后，就把书籍内容建立分词索引
            FullTextSearchManager.makeChapterFtsByBookId(bookId)
        }
    }
}
