/*
 * Loads one book for display, and replaces a book's cover with an image picked by URI. The upload
 * job runs inside one FastTask: it copies the image into the app cache, makes a thumbnail, uploads
 * both files, stores the joined URLs as the cover and posts a bookshelf refresh. A progress dialog
 * opens in start and closes in stop. Both the result and any failure go to uploadImageResult,
 * never to the view's fail.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import android.net.Uri
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.tool.util.FileUtils
import com.weldalin.mogu.tool.util.ImageCompressor
import java.io.File

class BookCoverLookPresenter : BookCoverLookContract.Presenter() {
    override fun getBook(bookId: Long) {
        object : FastTask<BookVo>() {
            override fun task(): BookVo {
                return BookVo(BookManager.getBook(bookId))
            }
        }.runIO(object : FastTask.Result<BookVo>() {
            override fun success(bookVo: BookVo) {
                if (isActive) {
                    mView.showBook(bookVo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun uploadImage(bookVo: BookVo, imageUri: Uri) {
        object : FastTask<String>() {
            override fun task(): String {
                // The current time in milliseconds becomes the cache file name, in the form
                // <millis>.jpg.
                val t = System.currentTimeMillis()
                // 1.将照片从本地写入文件
                val localFile = File(AppFileManager.getCacheDir(), "$t.jpg")
                FileUtils.saveFile(MediaFileManager.getInputStream(context, imageUri), localFile)
                // 2.制作文件缩略图
                val coverThumb = ImageCompressor.compressThumb(localFile)
                // 3.上传图片
                val coverUrl = Api.app().uploadFile(1, 2, localFile)
                // The saved and returned cover value is the full image URL and the thumbnail URL
                // joined by a semicolon. For example, uploads returning A and B give "A;B".
                val compositeUrl = "$coverUrl;" + Api.app().uploadFile(1, 2, coverThumb)
                // 4.修改书籍封面
                BookManager.modifyCover(bookVo.book, compositeUrl)
                Events.postBookshelfRefresh()
                return compositeUrl
            }
        }.runIO(object : FastTask.Result<String>() {
            override fun start() {
                showDialog(false)
            }

            override fun success(image: String) {
                if (isActive) {
                    mView.uploadImageResult(image)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    // On failure only the info text is passed, as error, and imageStr stays null.
                    mView.uploadImageResult(error = info)
                }
            }

            override fun stop() {
                hideDialog()
            }
        }, mView)
    }
}
