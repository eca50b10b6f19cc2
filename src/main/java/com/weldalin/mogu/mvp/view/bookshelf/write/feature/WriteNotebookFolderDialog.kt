/*
 * Shows one notebook folder as a dialog. newInstance stores the folder id and name in the
 * arguments, and initView reads them back, titles the header and embeds a NoteFolderListFragment
 * for that id in R.id.fragment. Button taps and bottom-menu choices (sort, rename, delete, create
 * note) are all passed to that fragment. The fragment reports back through NoteFolderListCallback,
 * so a rename retitles the header and a delete dismisses the dialog. Back closes only this dialog,
 * while close dismisses the parent DialogFragment.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.feature

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.notebook.common.NoteFolderListCallback
import com.weldalin.mogu.mvp.view.notebook.common.NoteFolderListFragment
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * @description 创作界面 笔记本文件夹详情
 */
class WriteNotebookFolderDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, WriteNotebookAction, BaseView<Any>, NoteFolderListCallback {
    /**
     * Created in initView, and every click and menu handler reaches it, so none of them may run
     * before initView.
     */
    private lateinit var mNoteFolderListFragment: NoteFolderListFragment
    /**
     * Header title, first set from the folderName argument and then replaced on rename.
     */
    private lateinit var mNameView: TextView

    companion object {
        /**
         * Packs folderId and folderName under the same keys that folderId() and initView read
         * back, so both values return when the fragment is recreated from its arguments.
         */
        fun newInstance(folderId: Long, folderName: String): WriteNotebookFolderDialog {
            val args = Bundle()
            args.putLong("folderId", folderId)
            args.putString("folderName", folderName)
            val fragment = WriteNotebookFolderDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun getTheme(): Int {
        return R.style.DialogNotDim
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    /**
     * requireArguments throws if no arguments were set; a missing key reads as 0.
     */
    private fun folderId(): Long {
        return requireArguments().getLong("folderId")
    }

    override fun init(initData: Any?, e: Throwable?) {
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_write_notebook_folder
    }

    override fun initView(context: Context, view: View) {
        val group = view.findViewById<View>(R.id.group)
        group.background = DrawableKit.bg(
                SizeKit.dp16, SizeKit.dp16,
                0, 0,
                Skins.color(R.color._dialogLightBg))
        group.findViewById<View>(R.id.back).setOnClickListener(this)
        group.findViewById<View>(R.id.close).setOnClickListener(this)
        mNameView = group.findViewById(R.id.name)
        mNameView.text = requireArguments().getString("folderName")

        // The first two children share this listener and onClick tells them apart by id, so they
        // act only when their ids are more or create.
        val bottomLayout = view.findViewById<ViewGroup>(R.id.bottomLayout)
        bottomLayout.getChildAt(0).setOnClickListener(this)
        bottomLayout.getChildAt(1).setOnClickListener(this)

        mNoteFolderListFragment = NoteFolderListFragment.newInstance(folderId())
        mNoteFolderListFragment.setCallback(this)
        // Using replace rather than add keeps a single list fragment in the container if initView
        // runs again.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment, mNoteFolderListFragment)
                .commit()
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> {
                dismissAllowingStateLoss()
            }
            // Assumes the parent is a DialogFragment, as when WriteNotebookHomeDialog shows this
            // dialog from its child fragment manager; otherwise the cast throws.
            R.id.close -> {
                (parentFragment as DialogFragment).dismissAllowingStateLoss()
            }
            R.id.more -> {
                onClickMoreView()
            }
            R.id.create -> {
                onClickCreateView()
            }
            else -> { }
        }
    }

    private fun onClickMoreView() {
        // The sort item follows the stored folder order: ascending shows the _blue icon with the
        // 时间倒序 label, and descending shows the plain icon with 时间正序.
        val isAsc = AppCacheHolder.getNotebookFolderOrderByAsc()
        val icon = if (isAsc) R.drawable._icon_chapter_range_blue else R.drawable._icon_chapter_range
        val text = if (isAsc) "时间倒序" else "时间正序"
        val sortItem = BottomMenuDialog.MenuItem(R.id.sort, icon, text)
        BottomMenuDialog.show(childFragmentManager,
                arrayOf(sortItem,
                        BottomMenuDialog.MenuItem(R.id.rename, R.drawable._icon_group_rename, "重命名"),
                        BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "删除文件夹")),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Menu choices are matched by the ids given to their MenuItem entries, and
                        // the list fragment carries out each one.
                        when (v.id) {
                            R.id.sort -> {
                                mNoteFolderListFragment.reserveList()
                            }
                            R.id.rename -> {
                                mNoteFolderListFragment.renameFolder()
                            }
                            R.id.delete -> {
                                mNoteFolderListFragment.deleteFolder()
                            }
                        }
                    }
                })
    }

    private fun onClickCreateView() {
        mNoteFolderListFragment.createNote()
    }

    // NoteFolderListCallback

    override fun onShowFolder(vo: FolderCardVo) {
    }

    /**
     * Closes this dialog once the list fragment reports the folder deleted.
     */
    override fun onDeleteFolder() {
        dismissAllowingStateLoss()
    }

    /**
     * Keeps the header in step with the name the list fragment reports after a rename.
     */
    override fun onRenameFolder(name: String) {
        mNameView.text = name
    }

}
