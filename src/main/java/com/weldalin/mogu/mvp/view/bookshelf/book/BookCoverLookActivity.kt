/*
 * Shows one book's cover full screen on a black background and lets the user either replace it or
 * save the original image to the device. `init` asks the presenter for the book, and `showBook`
 * stores it and loads the thumbnail. Until that happens, the modify and download buttons do
 * nothing. Replacement runs as a chain: permission request, then `grantedPermission` opens a
 * single-image picker, then `onActivityResult` sends the picked URI to `ImageCropActivity`, then
 * the cropped URI goes to the presenter's upload. When `uploadImageResult` succeeds it redraws the
 * cover and sets `RESULT_OK`, which `BookSetupActivity` uses to refresh.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.sellarel.imagepicker.ImagePicker
import com.sellarel.imagepicker.MimeType
import com.sellarel.imagepicker.engine.GlideEngine
import com.sellarel.imagepicker.entity.SelectionSpec
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookCoverLookContract
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookCoverLookPresenter
import com.weldalin.mogu.mvp.view.common.ImageCropActivity
import com.weldalin.mogu.tool.util.BookUtil
import com.weldalin.mogu.tool.util.Views

/**
 * 查看书籍封面
 */
class BookCoverLookActivity : BaseActivity<BookCoverLookContract.View, BookCoverLookContract.Presenter, Any>(), BookCoverLookContract.View, (View) -> Unit {

    /**
     * These request codes are how `onActivityResult` tells a picker result apart from a crop
     * result.
     */
    companion object {
        private val REQ_PICK_IMAGE = 100
        private val REQ_CROP_IMAGE = 200

        /**
         * The screen is opened for a result so the caller learns about a successful upload through
         * `RESULT_OK`.
         */
        fun start(context: Activity, requestCode: Int, bookId: Long) {
            context.startActivityForResult(Intent(context, BookCoverLookActivity::class.java)
                    .putExtra("bookId", bookId)
                    , requestCode)
        }
    }

    private var mBookId: Long = 0
    /**
     * This stays null until `showBook` runs, and `invoke` uses it to ignore modify and download
     * clicks before the book has loaded.
     */
    private var mBookVo: BookVo? = null
    private lateinit var mCoverView: ImageView

    override fun initPresenter(): BookCoverLookContract.Presenter = BookCoverLookPresenter()

    override fun name(): String = "书籍设置_查看封面"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both values are assigned before `super.onCreate`, so they are already set when the base
        // class's `onCreate` runs.
        statusBarColor = Color.TRANSPARENT
        statusBarDarkMode = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing extra gives 0. When `finishWhenEmpty` returns true, the layout is never set.
        mBookId = intent.getLongExtra("bookId", 0)
        if (finishWhenEmpty(mBookId)) {
            return
        }
        setContentView(R.layout.activity_book_cover_look, 0xFF000000.toInt())
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.modify).setOnClickListener(this)
        findViewById<View>(R.id.download).setOnClickListener(this)
        mCoverView = findViewById(R.id.cover);
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // The loaded book comes back through `showBook`.
        mPresenter.getBook(mBookId)
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        // Back works at any time, but modify and download need a loaded book.
        if (v.id == R.id.back) {
            onBackPressed()
        } else if (mBookVo != null) {
            when (v.id) {
                R.id.modify -> clickModify()
                R.id.download -> clickDownload()
            }
        }
    }

    /** 点击更换封面 */
    private fun clickModify() {
        // The tag "image" is what `grantedPermission` matches to open the picker.
        requestPermission("需要存储权限", "您尚未授权使用相册功能，无法继续操作，请授权", "image", true,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun grantedPermission(tag: String) {
        if (tag == "image") {
            // The spec allows capture, accepts only images and limits selection to one, so the
            // picked list holds a single URI that `onActivityResult` reads with `first()`.
            val spec = SelectionSpec.getNewCleanInstance(GlideEngine())
            spec.capture = true
            spec.captureDirectory = "墨咕"
            spec.mimeTypeSet = MimeType.ofImage()
            spec.mediaTypeExclusive = true
            spec.maxSelectable = 1
            ImagePicker.start(this, REQ_PICK_IMAGE, spec)
        }
    }

    /** 下载封面 */
    private fun clickDownload() {
        // The save work runs in `task()` through `runIO`. A null file or a failed save throws
        // `FastTask.error`, which ends in `fail`, and `fail` shows its info as a toast.
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The `!!` relies on `invoke` having checked that `mBookVo` is non-null. The file
                // is fetched from the original-size cover address, not the thumbnail.
                val b = mBookVo!!
                val file = ImageLoader.getFile(this@BookCoverLookActivity, BookUtil.getCoverOriginal(b.getCover()!!))
                        ?: throw FastTask.error("下载失败")
                if (!MediaFileManager.saveImage(this@BookCoverLookActivity, file, "墨咕")) {
                    throw FastTask.error("下载失败")
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                T.showS(this@BookCoverLookActivity, "下载完成")
            }

            override fun fail(error: Throwable, info: String) {
                T.showS(this@BookCoverLookActivity, info)
            }
        })
    }

    override fun showBook(book: BookVo) {
        mBookVo = book
        // The `!!` throws if the presenter returns a book with no cover.
        updateImageView(book.getCover()!!)
    }

    override fun uploadImageResult(imageStr: String?, error: String?) {
        // When `showError` returns true, the error has been handled there and the view is left
        // unchanged.
        if (showError(error)) {
            return
        }
        updateImageView(imageStr!!)
        setResult(Activity.RESULT_OK)
    }

    private fun updateImageView(imageStr: String) {
        // Display always uses the thumbnail form of the cover string.
        ImageLoader.normal(this, mCoverView, BookUtil.getCoverThumb(imageStr))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK, such as a cancelled picker or crop, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_PICK_IMAGE) {
                val uris = data!!.getParcelableArrayListExtra<Uri>("PICKED_MEDIA")
                // The first picked URI is passed to the crop screen along with 3 and 4.
                ImageCropActivity.start(this, REQ_CROP_IMAGE, uris!!.first(), 3, 4)
            } else if (requestCode == REQ_CROP_IMAGE) {
                val cropUri = ImageCropActivity.getCropImageUri(data)
                // If there is no crop URI, the flow restarts from the permission request.
                if (cropUri == null) {
                    clickModify()
                    return
                }
                // The upload is only sent once a book has been loaded.
                if (mBookVo != null) {
                    mPresenter.uploadImage(mBookVo!!, cropUri)
                }
            }
        }
    }

}
