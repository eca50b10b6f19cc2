/*
 * Keeps one note draft in mWriteNote and moves it between the editor view and NoteManager: getNote
 * loads or starts the draft, and the other operations read or change it, so getNote has to run
 * first. Each operation runs its work in a FastTask through runIO and reports to mView only while
 * the presenter is active. A draft that is not yet stored is created on its first save or image
 * change, and later calls update it by the id that creation recorded. saveNote and changeImage
 * lock on the presenter, so the two cannot both pick the create branch at once.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import android.net.Uri
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.doo.WriteNote
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.tool.util.FileUtils
import com.weldalin.mogu.tool.util.ImageCompressor
import java.io.File

class CreateNotePresenter : CreateNoteContract.Presenter() {
    /**
     * Shared draft that holds the note id, folder, content, style, image strings and modify time;
     * it is assigned inside getNote's task, and the other operations read it from their own tasks.
     */
    private lateinit var mWriteNote: WriteNote

    override fun getNote(folderId: Long, noteId: Long) {
        val task = object : FastTask<WriteNote>() {
            override fun task(): WriteNote {
                // A noteId of -1 starts a fresh draft in folderId stamped with the current time;
                // any other id copies the stored note, taking its own folderId rather than the
                // argument.
                mWriteNote = if (noteId == -1L) {
                    WriteNote(folderId, noteId, System.currentTimeMillis())
                } else {
                    val note = NoteManager.getNote(noteId)
                    WriteNote(
                        note.folderId,
                        note.id,
                        note.updatedAt,
                        note.content,
                        note.style,
                        note.image,
                        note.imageThumb
                    )
                }
                return mWriteNote
            }
        }
        task.runIO(object : FastTask.Result<WriteNote>() {
            // Results are dropped once the presenter is no longer active, so a closed screen is
            // never called.
            override fun success(vo: WriteNote) = if (isActive()) mView.showNote(vo) else Unit

            override fun fail(error: Throwable, info: String) = if (isActive()) mView.fail(error, info) else Unit
        }, mView)
    }

    override fun saveNote(afterSave: (() -> Unit)?) {
        val task = object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Holding the presenter lock makes the created check and the create or update one
                // step, so a concurrent changeImage cannot also create the same note.
                synchronized(this@CreateNotePresenter) {
                    // flash() is called before titleFlash, contentFlash and wordsFlash are read,
                    // and those are the values this save writes.
                    mWriteNote.flash()
                    // 直接保存
                    if (mWriteNote.isCreated()) {
                        // Only title, content and word count are sent here; style and images are
                        // written by changeStyleColor and changeImage.
                        updateNote(
                            mWriteNote.titleFlash,
                            mWriteNote.contentFlash,
                            mWriteNote.wordsFlash,
                            null,
                            null,
                            null
                        )
                    } else {
                        // Creation writes every draft field, including a style or image list set
                        // before the first save.
                        createNote()
                    }
                }
                return Ignore.instance
            }
        }
        task.runIO(object : FastTask.Result<Ignore>() {
            override fun success(places: Ignore) {
                if (isActive()) {
                    mView.noteSaved()
                    // afterSave runs only after noteSaved and only while active; a failed save
                    // skips it.
                    afterSave?.invoke()
                }
            }

            override fun fail(error: Throwable, info: String) = if (isActive()) mView.fail(error, info) else Unit
        }, mView)
    }

    override fun changeStyleColor(color: String) {
        val task = object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The style is stored as a JSON object, e.g. color "#FF0000" becomes
                // {"color":"#FF0000"}.
                val style = GsonKit.getGson().toJson(mapOf("color" to color))
                mWriteNote.style = style
                // A note not yet stored keeps the style until its first save creates it: an empty
                // note would be removed by the note list.
                if (mWriteNote.isCreated()) {
                    updateNote(null, null, null, mWriteNote.style, null, null)
                }
                return Ignore.instance
            }
        }
        task.runIO(object : FastTask.Result<Ignore>() {
            override fun success(places: Ignore) {
                if (isActive()) mView.cbChangeStyle()
            }

            override fun fail(error: Throwable, info: String) = if (isActive()) mView.fail(error, info) else Unit
        }, mView)
    }

    override fun changeImage(noteImageVos: List<NoteImageVo>) {
        val task = object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Both strings are rebuilt from scratch as ";"-joined lists: [a, b, c] gives "a;"
                // then "a;b;" then "a;b;c", with no trailing separator, and an empty list leaves
                // "".
                mWriteNote.image = ""
                mWriteNote.imageThumb = ""
                for ((i, vo) in noteImageVos.withIndex()) {
                    if (i < noteImageVos.size - 1) {
                        mWriteNote.image += vo.image + ";"
                        mWriteNote.imageThumb += vo.imageThumb + ";"
                    } else {
                        mWriteNote.image += vo.image
                        mWriteNote.imageThumb += vo.imageThumb
                    }
                }
                // Unlike a style change, an image change stores a new note right away.
                synchronized(this@CreateNotePresenter) {
                    if (mWriteNote.isCreated()) {
                        updateNote(null, null, null, null, mWriteNote.image, mWriteNote.imageThumb)
                    } else {
                        createNote()
                    }
                }
                return Ignore.instance
            }
        }
        task.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.cbChangeImage()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun uploadImage(imageUris: List<Uri>) {
        val task = object : FastTask<List<NoteImageVo>>() {
            override fun task(): List<NoteImageVo> {
                // Both lists are sized to the Uri count, and each Uri adds one full image and one
                // thumbnail.
                val imageTasks = ArrayList<File>(imageUris.size)
                val imageThumbTasks = ArrayList<File>(imageUris.size)
                for ((i, uri) in imageUris.withIndex()) {
                    val time = System.currentTimeMillis()
                    // Each Uri is copied into the cache as note_<time>_<index>.jpg; the index
                    // keeps names distinct when two copies fall in the same millisecond.
                    val image = File(AppFileManager.getCacheDir(), "note_${time}_${i}.jpg")
                    FileUtils.saveFile(MediaFileManager.getInputStream(context, uri), image)
                    imageTasks.add(image)
                    // The thumbnail is compressed from the cached copy, not from the Uri.
                    imageThumbTasks.add(ImageCompressor.compressThumb(image))
                }
                // Full images and thumbnails are uploaded as two separate batches, in the same
                // order as the Uris.
                val images = Api.app().uploadFile(1, 2, imageTasks.toTypedArray())
                val imageThumbs = Api.app().uploadFile(1, 2, imageThumbTasks.toTypedArray())
                val vos = ArrayList<NoteImageVo>()
                // The i-th uploaded image is paired with the i-th uploaded thumbnail, counting
                // over the image results.
                for (i in images.indices) {
                    vos.add(NoteImageVo(images[i], imageThumbs[i]))
                }
                return vos
            }
        }
        task.runIO(object : FastTask.Result<List<NoteImageVo>>() {
            // A progress dialog is shown when the task starts and hidden in stop.
            override fun start() = showDialog(false)

            override fun success(vos: List<NoteImageVo>) = if (isActive()) mView.cbUploadImage(vos) else Unit

            override fun fail(error: Throwable, info: String) = if (isActive()) mView.fail(error, info) else Unit

            override fun stop() = hideDialog()
        }, mView)
    }

    override fun deleteNote() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Deleting a draft that was never stored touches no data and just reports success.
                if (mWriteNote.isCreated()) {
                    NoteManager.deleteNote(mWriteNote.noteId)
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.cbDeleteNote()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    /**
     * Writes the given fields to the stored note by the draft's id, then sets the draft's modify
     * time to now; callers use it only once the note exists.
     */
    private fun updateNote(
        title: String?,
        content: String?,
        wordCount: Int?,
        style: String?,
        image: String?,
        imageThumb: String?
    ) {
        NoteManager.modify(mWriteNote.noteId, title, content, wordCount, style, image, imageThumb)
        mWriteNote.modifyTime = System.currentTimeMillis()
    }

    /**
     * Stores the whole draft as a new note in its folder and keeps the returned id, so that later
     * calls take the update path.
     */
    private fun createNote() {
        val noteId = NoteManager.create(
            mWriteNote.folderId,
            mWriteNote.title,
            mWriteNote.content,
            mWriteNote.words,
            mWriteNote.style,
            mWriteNote.image,
            mWriteNote.imageThumb
        )
        mWriteNote.noteId = noteId
        mWriteNote.modifyTime = System.currentTimeMillis()
    }

}
