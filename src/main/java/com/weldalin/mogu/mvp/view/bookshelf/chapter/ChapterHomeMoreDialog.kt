/*
 * Shows a bottom menu with three chapter entries for one book and routes each tap by the clicked
 * view's id: sorting and volume management open activities, while creating a volume opens a dialog
 * on the same fragment manager.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog

class ChapterHomeMoreDialog {
    
    fun newInstance(context: Context, fragmentManager: FragmentManager, bookId: Long) {
        BottomMenuDialog.show(fragmentManager, arrayOf(
            BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_chapter_range, "章节排序"),
            BottomMenuDialog.MenuItem(R.id.volume, R.drawable._icon_volume_create_new, "新建卷"),
            BottomMenuDialog.MenuItem(R.id.manage, R.drawable._icon_volume_edit, "卷管理")
        ), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ids other than the three menu entries fall through and do nothing.
                when (v.id) {
                    R.id.sort -> ChapterSortActivity.start(context, bookId)
                    R.id.manage -> VolumeManageActivity.start(context, bookId)
                    R.id.volume -> CreateVolumeDialog.newInstance(bookId, -1L, false).show(fragmentManager)
                    else -> {}
                }
            }
        })
    }
    
}
