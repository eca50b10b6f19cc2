/*
 * Declares the note editing contract between an editor view and its presenter. The presenter
 * loads, saves and deletes a note, uploads images and applies image or font color changes. The
 * view exposes one callback per kind of result.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import android.net.Uri
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteNote
import com.weldalin.mogu.data.vo.NoteImageVo

interface CreateNoteContract {
    
    abstract class Presenter : BasePresenter<View, Any>() {

        /**
         * Needs both the folder id and the note id.
         */
        abstract fun getNote(folderId: Long, noteId: Long)

        /**
         * 更改图片，用来自动更新附件关系
         */
        abstract fun changeImage(noteImageVos: List<NoteImageVo>)

        /**
         * 更改字体颜色，用来自动更新样式
         * @param color 字体颜色
         */
        abstract fun changeStyleColor(color: String)

        /**
         * 保存笔记
         * @param afterSave 保存完毕时回调，可以用于继续其他操作
         */
        abstract fun saveNote(afterSave: (()-> Unit)? = null)

        abstract fun uploadImage(imageUris: List<Uri>)

        /**
         * Takes no arguments, so the note to delete has to come from the presenter's own state.
         */
        abstract fun deleteNote()
    }

    interface View : BaseView<Any> {

        fun showNote(writeNote: WriteNote)

        fun cbUploadImage(vos: List<NoteImageVo>)

        /**
         * 保存完成笔记包含更改内容时需要刷新NoteBook
         */
        fun noteSaved()

        fun cbChangeImage()

        fun cbChangeStyle()

        fun cbDeleteNote()
    }
}
