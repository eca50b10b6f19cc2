/*
 * Shows the notebook home list as a dialog that hosts a NotebookListFragment, and opens a
 * WriteNotebookFolderDialog on top when a folder in that list is tapped. Its own buttons and a
 * bottom menu pass sort, create-folder and create-note requests to the embedded fragment. It must
 * be shown as a child of a fragment that implements WriteChapterAction. initView must run before
 * any click, because the list fragment is a lateinit field.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.feature

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.NotebookFolderVo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListCallback
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListFragment
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * @description 创作界面 笔记本首页列表
 */
class WriteNotebookHomeDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, WriteNotebookAction, BaseView<Any> {
    /**
     * Set in onAttach from the parent fragment; the cast throws if this dialog is not shown as a
     * child of a WriteChapterAction.
     */
    private lateinit var mAction: WriteChapterAction
    /**
     * Created in initView and used by every click handler.
     */
    private lateinit var mNotebookListFragment: NotebookListFragment

    companion object {
        fun newInstance(): WriteNotebookHomeDialog {
            return WriteNotebookHomeDialog()
        }
    }

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAction = parentFragment as WriteChapterAction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun init(initData: Any?, e: Throwable?) {
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_write_notebook_home
    }

    override fun initView(context: Context, view: View) {
        val group = view.findViewById<View>(R.id.group)
        val groupLp = group.layoutParams as ViewGroup.MarginLayoutParams
        // In portrait the panel starts 44f * 2 = 88 dp below the top, converted to pixels; in
        // landscape it has no top gap.
        groupLp.topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(44f * 2) else 0
        group.background = DrawableKit.bg(
                SizeKit.dp16, SizeKit.dp16,
                0, 0,
                Skins.color(R.color._dialogLightBg))
        group.findViewById<View>(R.id.close).setOnClickListener(this)

        // Only the first two children get the listener, and onClick then acts on them by id, more
        // or create.
        val bottomLayout = view.findViewById<ViewGroup>(R.id.bottomLayout)
        bottomLayout.getChildAt(0).setOnClickListener(this)
        bottomLayout.getChildAt(1).setOnClickListener(this)

        mNotebookListFragment = NotebookListFragment.newInstance()
        mNotebookListFragment.setCallback(object : NotebookListCallback {
            override fun onClickFolder(vo: NotebookFolderVo) {
                // Shown through childFragmentManager so this dialog becomes its parent, which lets
                // the folder dialog's close button cast its parent and dismiss this dialog along
                // with itself.
                WriteNotebookFolderDialog.newInstance(vo.id, vo.name).show(childFragmentManager)
            }
        })
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment, mNotebookListFragment)
                .commit()
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.close -> {
                dismissAllowingStateLoss()
            }
            R.id.more -> {
                onClickMoreView()
            }
            // The bottom create button asks for a new note, while the menu item with the same
            // R.id.create id goes through the menu listener and creates a folder instead.
            R.id.create -> {
                onClickCreateView()
            }
            else -> { }
        }
    }

    private fun onClickMoreView() {
        // Reads the home list order, kept apart from the folder order used in
        // WriteNotebookFolderDialog; the icon and label follow the same ascending and descending
        // rule.
        val isAsc = AppCacheHolder.getNotebookHomeOrderByAsc()
        val icon = if (isAsc) R.drawable._icon_chapter_range_blue else R.drawable._icon_chapter_range
        val text = if (isAsc) "时间倒序" else "时间正序"
        val sortItem = BottomMenuDialog.MenuItem(R.id.sort, icon, text)
        BottomMenuDialog.show(childFragmentManager,
                arrayOf(sortItem,
                        BottomMenuDialog.MenuItem(R.id.create, R.drawable._icon_create_new_group, "新建文件夹")),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        when (v.id) {
                            R.id.sort -> {
                                mNotebookListFragment.reserveList()
                            }
                            R.id.create -> {
                                mNotebookListFragment.createFolder()
                            }
                        }
                    }
                })
    }

    private fun onClickCreateView() {
        mNotebookListFragment.createNote()
    }
}
