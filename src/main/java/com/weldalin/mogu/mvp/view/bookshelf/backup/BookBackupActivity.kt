/*
 * Imports books, chapters or plain text from a picked file, or exports a book or chapter to a
 * user-chosen document, depending on the mode extra passed to start. On import, chapter mode first
 * asks for a volume, then the file picker opens, the chosen file is copied into the app cache dir,
 * and BookBackup parses it according to mode and file type before RESULT_OK is set. On export, a
 * preview is loaded first, and the ok button makes BookBackup write a file into the cache dir and
 * opens a SAF create-document request. onActivityResult then copies that cached file into the
 * returned uri. mMode, mTargetId, mFileSelector and mOutputFile carry state across these
 * asynchronous steps, so the selector and output file must be set before their results arrive.
 */
package com.weldalin.mogu.mvp.view.bookshelf.backup

import ando.file.androidq.FileOperatorQ
import ando.file.core.FileGlobal
import ando.file.core.FileUtils
import ando.file.selector.FileSelectCallBack
import ando.file.selector.FileSelectCondition
import ando.file.selector.FileSelectOptions
import ando.file.selector.FileSelectResult
import ando.file.selector.FileSelector
import ando.file.selector.FileType
import ando.file.selector.IFileType

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.mvp.model.cache.DataHolder
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.BookBackup
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.presenter.bookshelf.backup.BookBackupContract
import com.weldalin.mogu.mvp.presenter.bookshelf.backup.BookBackupPresenter
import com.weldalin.mogu.mvp.view.dialog.DialogResult
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 书籍导入导出
 */
class BookBackupActivity : BaseActivity<BookBackupContract.View, BookBackupContract.Presenter, Any>(), BookBackupContract.View, BookBackupAction, (View) -> Unit {
    companion object {
        /**
         * Key under which imported text is put into DataHolder, so the caller can read it back
         * through the companion's text getter after this activity closes.
         */
        private const val DATA_TEXT = "book_backup_text"

        /**
         * Export modes are below 10 and import modes are above it; onCreateActivity and initView
         * branch on mMode > 10, so new modes must keep to those ranges.
         */
        const val MODE_EXPORT_CHAPTER = 1
        const val MODE_EXPORT_BOOK_MGU = 2
        const val MODE_IMPORT_TEXT     = 11
        const val MODE_IMPORT_CHAPTER  = 12
        const val MODE_IMPORT_BOOK     = 13

        /**
         * Both start variants put "mode" and "targetId" extras, which onCreateActivity reads back;
         * targetId defaults to 0, which only text and book import accept.
         */
        fun start(context: Context, mode: Int, targetId: Long = 0L) {
            context.startActivity(Intent(context, BookBackupActivity::class.java).putExtra("mode", mode)
                    .putExtra("targetId", targetId))
        }

        /**
         * Starts for a result so the calling fragment can see the RESULT_OK that a successful
         * import sets.
         */
        fun start(context: Fragment, requestCode: Int, mode: Int, targetId: Long = 0L) {
            context.startActivityForResult(Intent(context.context, BookBackupActivity::class.java).putExtra("mode", mode)
                    .putExtra("targetId", targetId), requestCode)
        }

        /** 导入的文本内容 */
        val text: String?
            get() = DataHolder.getInstance().getData<String>(DATA_TEXT)
    }

    private var mMode: Int = 0
    private var mTargetId = 0L
    private var mImportVolumeId = 0L

    override fun initPresenter(): BookBackupContract.Presenter = BookBackupPresenter()

    /**
     * The layout is set only after validation, so an early return leaves the activity without
     * views.
     */
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mMode = intent.getIntExtra("mode", 0)
        mTargetId = intent.getLongExtra("targetId", 0L)
        if (finishWhenEmpty(mMode)) return
        // For example MODE_IMPORT_TEXT (11) is an import and needs no target, while
        // MODE_IMPORT_CHAPTER (12) needs one because the volume dialog is built from mTargetId;
        // both export modes need the id of the book or chapter.
        if (mMode > 10) {
            // 执行导入
            if (mMode == MODE_IMPORT_CHAPTER && finishWhenEmpty(mTargetId)) return
        } else {
            // 执行导出
            if (finishWhenEmpty(mTargetId)) return
        }

        setContentView(R.layout.activity_book_backup)
    }

    /*
     * 视图
     */
    private lateinit var mTitleView: TextView

    /*
     * 导入视图
     */
    private lateinit var mImportInfo: TextView
    private lateinit var mImportOk: TextView
    /**
     * Set only in the import branches of initView and read only by import code, so it is
     * initialised whenever it is used.
     */
    private lateinit var mImportType: String

    /*
     * 导出视图
     */
    private lateinit var mExportCover: ImageView
    private lateinit var mExportName: TextView
    private lateinit var mExportInfo: TextView
    private lateinit var mExportOk: TextView


    override fun initView() {
        findViewById<View>(R.id.close).setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        // The also blocks give mImportType its noun at the same time as the title; an unknown mode
        // leaves the title null.
        mTitleView.text = when (mMode) {
            MODE_IMPORT_BOOK -> "导入书籍".also { mImportType = "书籍" }
            MODE_IMPORT_CHAPTER -> "导入章节".also { mImportType = "章节" }
            MODE_IMPORT_TEXT -> "导入文本".also { mImportType = "文本" }
            MODE_EXPORT_CHAPTER -> "导出章节"
            MODE_EXPORT_BOOK_MGU -> "导出书籍"
            else -> null
        }
        // Import starts the picker flow straight away; export waits for the user to press ok after
        // the preview loads.
        if (mMode > 10) {
            initImportView()
            startImport()
        } else {
            initExportView()
        }
    }

    private fun initImportView() {
        val importStub = findViewById<ViewStub>(R.id.`in`)
        val importRoot = importStub.inflate() as ViewGroup
        mImportInfo = importRoot.findViewById(R.id.info)
        mImportOk = importRoot.findViewById(R.id.ok)
        mImportOk.setOnClickListener { startImport() }
    }

    private fun initExportView() {
        val exportStub = findViewById<ViewStub>(R.id.out)
        val exportRoot = exportStub.inflate() as ViewGroup
        mExportCover = exportRoot.findViewById(R.id.cover)
        mExportName = exportRoot.findViewById(R.id.name)
        mExportInfo = exportRoot.findViewById(R.id.info)
        mExportOk = exportRoot.findViewById(R.id.ok)
        mExportOk.setOnClickListener { execExport() }
        // The ok button stays hidden until the target loads, so a missing chapter or book shows an
        // error and export cannot be started.
        if (mMode == MODE_EXPORT_CHAPTER) {
            ChapterManager.silence(this, { ChapterManager.getChapterInfo(mTargetId) },
                    { chapter ->
                        chapter?.run {
                            mExportCover.setImageResource(R.drawable._pic_txt)
                            mExportName.text = title
                            mExportInfo.text = "章节字数：${wordCount}字\n上一次码字：${DateTimeUtil.string(updatedAt, "yyyy.MM.dd HH:mm")}"
                            mExportOk.visibility = View.VISIBLE
                        } ?: showError("该章节不存在")
                    }, {
                showError(it)
            })
        } else if (mMode == MODE_EXPORT_BOOK_MGU) {
            BookManager.silence(this, {
                // The background block pairs the book with its formatted word total; a null book
                // yields null, which the result block turns into "该书籍不存在".
                BookManager.getBookInfo(mTargetId)?.run {
                    val info = WriteUtil.formatBookWords(ChapterManager.getWordTotalByBookId(mTargetId))
                    return@run this to info
                }
            }, {
                it?.run {
                    ImageLoader.showRoundImage(this@BookBackupActivity, first.cover, mExportCover, SizeKit.dp6)
                    mExportName.text = first.name
                    var tip = "书籍字数：${second}字"
                    // A parsed last-write time of 0 means none is known, so the last-writing line
                    // is left out of the tip.
                    WriteUtil.parseLastTime(first.lastWrite).takeIf { it != 0L }?.run {
                        tip += "\n上一次码字：${DateTimeUtil.string(this, "yyyy.MM.dd HH:mm")}"
                    }
                    mExportInfo.text = tip
                    mExportOk.visibility = View.VISIBLE
                } ?: showError("该书籍不存在")
            }, {
                showError(it)
            })
        }
    }


    /**
     * The activity serves as its own click listener through the (View) -> Unit interface; fast
     * repeated clicks are ignored.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.close -> onBackPressed()
        }
    }

    /**
     * One BookBackup instance serves every import and export call made by this activity.
     */
    private var mBookBackup = BookBackup()

    /**
     * 开始导入
     */
    private fun startImport() {
        // Chapter import needs a target volume first: which == 1 means the dialog returned a
        // volume id as a Long, and any other result closes the activity on the next message loop
        // pass.
        if (mMode == MODE_IMPORT_CHAPTER) {
            BookBackupSelectVolumeDialog.newInstance(mTargetId)
                .setDialogResult(DialogResult { which, data ->
                    if (which == 1) {
                        mImportVolumeId = data as Long
                        selectImportFile()
                    } else {
                        post { onBackPressed() }
                    }
                })
                .show(supportFragmentManager)
        } else {
            selectImportFile()
        }
    }

    /**
     * 选择导入文件
     */
    fun selectImportFile() {
        // The ok button is disabled while a file is chosen and imported; importFail turns it back
        // on as a retry button.
        mImportInfo.text = "正在导入${mImportType}..."
        mImportOk.isEnabled = false
        mImportOk.text = "${mImportType}导入中"

        // 打开文件选择
        val builder = FileSelector.with(this)
            .setRequestCode(10)
            .setAllFilesMaxSize(Long.MAX_VALUE, "")
            .setSingleFileMaxSize(Long.MAX_VALUE, "")
            .setOverLimitStrategy(2)

        val optionsTxt = FileSelectOptions().apply { fileType = FileTypeBackup.TXT }
        // Book import offers txt, mgu and icz, with extra MIME types so the system picker does not
        // hide those files; other import modes accept txt only.
        if (mMode == MODE_IMPORT_BOOK) {
            val optionsMgu = FileSelectOptions().apply { fileType = FileTypeBackup.MGU }
            val optionsIcz = FileSelectOptions().apply { fileType = FileTypeBackup.ICZ }
            builder.applyOptions(optionsTxt, optionsMgu, optionsIcz)
            builder.setMimeTypes("text/plain", "application/mgu","application/octet-stream", "text/calendar")
        } else {
            builder.applyOptions(optionsTxt)
            builder.setMimeTypes("text/plain")
        }
        try {
            mFileSelector = builder
                .filter(object : FileSelectCondition {
                    override fun accept(fileType: IFileType, uri: Uri?): Boolean {
                        if (uri == null) return false
                        if (uri.path.isNullOrBlank()) return false
                        // Only the three FileTypeBackup values pass, so files whose suffix maps to
                        // FileType.UNKNOWN in fromUri are rejected.
                        return (fileType === FileTypeBackup.TXT) || (fileType === FileTypeBackup.MGU) || (fileType === FileTypeBackup.ICZ)
                    }
                })
                .callback(object : FileSelectCallBack {
                    override fun onSuccess(results: List<FileSelectResult>?) {
                        // Only the first selected file is imported.
                        val result = results?.get(0) ?: return
                        val uri = result.uri ?: return
                        // 读取文件名
                        var name = "未命名"
                        // The display name from the content provider replaces the fallback name
                        // when present; it later names the cache copy.
                        FileGlobal.dumpMetaData(uri) { displayName: String?, _: String? ->
                            if (displayName != null) name = displayName
                        }
                        result.fileType?.run {
                            execImport(this, name, uri)
                        }
                    }

                    override fun onError(e: Throwable) {
                        importFail(e)
                    }
                })
                .choose()
        } catch (e: ActivityNotFoundException) {
            // Thrown when no app can handle the picker intent; the message is shown and the import
            // button stays disabled.
            showError(e.message)
        }
    }

    private fun execImport(fileType: IFileType, name: String, uri: Uri) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val stream = contentResolver.openInputStream(uri) ?: throw AppException("无法读取文件")
                // File(name).name drops any directory part of the display name, and the
                // canonical-parent comparison below rejects a name that still resolves outside the
                // cache dir.
                val file = File(AppFileManager.getCacheDir(), File(name).name)
                if (file.canonicalFile.parentFile != file.parentFile?.canonicalFile) {
                    stream.close()
                    throw AppException("无法读取文件")
                }
                // The content uri is copied to a real file because the BookBackup importers take a
                // File.
                FileUtils.write2File(stream, file, true)
                when (mMode) {
                    MODE_IMPORT_CHAPTER -> {
                        if (fileType === FileTypeBackup.TXT) {
                            mBookBackup.importChapterFromTxt(file, mImportVolumeId)
                        } else {
                            throw AppException("不支持的文件格式")
                        }
                    }
                    MODE_IMPORT_TEXT -> {
                        if (fileType === FileTypeBackup.TXT) {
                            // Text import does no parsing here: the file content is read through
                            // getString with a limit of 30000 and stored under DATA_TEXT for the
                            // caller.
                            DataHolder.getInstance().setData(DATA_TEXT, com.weldalin.mogu.tool.util.FileUtils.getString(file, 30000))
                        } else {
                            throw AppException("不支持的文件格式")
                        }
                    }
                    MODE_IMPORT_BOOK -> {
                        // In book mode each enum type has its own importer; there is no else
                        // branch because the selector filter admits only these three types.
                        if (fileType === FileTypeBackup.TXT) {
                            mBookBackup.importBookFromTxt(file)
                        } else if (fileType === FileTypeBackup.MGU) {
                            mBookBackup.importBookFromMg(file)
                        } else if (fileType === FileTypeBackup.ICZ) {
                            mBookBackup.importBookFromIcz(file)
                        }
                    }
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun start() {
                showLoadingDialog()
            }

            override fun success(ignore: Ignore) {
                // Results that arrive after the activity is no longer active are dropped so no UI
                // is touched.
                if (!isActive) return
                setResult(Activity.RESULT_OK)
                showSuccess("${mImportType}导入成功")
                onBackPressed()
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                importFail(error)
            }

            override fun stop() {
                hideLoadingDialog()
            }
        })
    }

    /**
     * Resets the import UI to a retry state and lists the formats the current mode accepts, for
     * example "仅支持txt文件" for chapter or text import.
     */
    private fun importFail(e: Throwable) {
        mImportOk.isEnabled = true
        mImportOk.text = "重新选择${mImportType}"
        mImportInfo.text = buildString {
            append("${mImportType}导入失败\n")
            append(if (mMode == MODE_IMPORT_BOOK) {
                "仅支持mgu、icz、txt文件"
            } else {
                "仅支持txt文件"
            })
        }
        XLog.tag("BookBackupActivity").e("${mImportType}导入失败", e)
    }

    /*
     * 导出
     */
    private fun execExport() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val dir = AppFileManager.getCacheDir()
                val file: File
                val mimeType: String
                // Both exporters first write the file into the cache dir; only the MIME type given
                // to SAF differs by mode.
                when (mMode) {
                    MODE_EXPORT_BOOK_MGU -> {
                        file = mBookBackup.exportBook(mTargetId, dir)
                        mimeType = "application/mgu"
                    }
                    MODE_EXPORT_CHAPTER -> {
                        file = mBookBackup.exportChapter(mTargetId, dir)
                        mimeType = "text/plain"
                    }
                    else -> throw AppException("无效操作")
                }
                // 通过 SAF 创建导出文件，内容在 onActivityResult 中写入
                FileOperatorQ.createFileSAF(this@BookBackupActivity, null, file.name, mimeType)
                // Saved so onActivityResult can copy it into the uri the user picks; it must be
                // set before that result arrives.
                mOutputFile = file
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun start() = showLoadingDialog()

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                // Export failures go to the activity's general fail handler with the error and its
                // info text, not to importFail.
                this@BookBackupActivity.fail(error, info)
            }

            override fun stop() = hideLoadingDialog()
        })
    }


    /*
     * 文件选择（导入）
     */
    private var mFileSelector: FileSelector? = null

    /*
     * 记录导出的文件
     */
    private var mOutputFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Every result is forwarded to the file selector, which was given request code 10, so
            // picker results reach its callback before the export branch is checked.
            mFileSelector?.obtainResult(requestCode, resultCode, data)
            when (requestCode) {
                // Request code 2 is handled as the export destination: the cached file is copied
                // into the document uri the user created.
                2 -> {
                    val outputUri = data?.data
                    val outputFile = mOutputFile
                    if (outputUri != null && outputFile != null) {
                        // The descriptor is opened in write mode and closed by use along with both
                        // streams, even if copying throws.
                        FileGlobal.openFileDescriptor(outputUri, "w")?.use { pfd ->
                            FileOutputStream(pfd.fileDescriptor).use { fos ->
                                FileInputStream(outputFile).use { fis ->
                                val buffer = ByteArray(8 * 1024)
                                var size: Int
                                // Copies in 8 KB chunks until read returns -1 at end of file.
                                while ((fis.read(buffer).also { size = it }) != -1) {
                                    fos.write(buffer, 0, size)
                                }
                                }
                                fos.flush()
                            }
                            // Posted so the success message and closing run after the copy and the
                            // close of the streams.
                            post {
                                showSuccess("导出成功")
                                onBackPressed()
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Errors while writing an export (code 2) are shown as an export failure. Failures for
            // any other request code are shown as an import failure.
            if (requestCode != 2) {
                // Any error here counts as an export failure when the request code is 2 and as an
                // import failure for other codes, such as the picker's.
                importFail(e)
            } else {
                showError("导出失败")
            }
        }
    }

    /**
     * Implements IFileType for the selector; the filter and execImport compare its values by
     * identity.
     */
    enum class FileTypeBackup: IFileType {
        TXT, MGU, ICZ;

        /**
         * The suffix is matched case-insensitively, so "novel.MGU" maps to MGU, while "novel.epub"
         * maps to FileType.UNKNOWN.
         */
        override fun fromUri(uri: Uri): IFileType {
            val suffix = parseSuffix(uri)
            return when {
                suffix.equals("txt", true) -> TXT
                suffix.equals("mgu", true) -> MGU
                suffix.equals("icz", true) -> ICZ
                else -> FileType.UNKNOWN
            }
        }
    }

    override fun name(): String = "书籍备份"

}
