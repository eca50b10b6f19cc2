/*
 * Bottom popup that shows the book's chapter list in a one-page ViewPager2, styles its rounded
 * container and drag indicator with skin colours, and serves as the list's callback. When the list
 * reports a chapter tap, the popup passes that chapter's location to the WriteChapterAction and
 * closes itself.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

@SuppressLint("ViewConstructor")
class ChapterHomePopup(context: Context, val action: WriteChapterAction) : BottomPopupView(context), ChapterHomeAction {
    
    override fun onCreate() {
        super.onCreate()
        // 层级关系：1.弹窗容器；2.圆角 Layout（指示条 + ViewPager2）；3.ChapterListFragment
        val bgLayout = getChildAt(0) as ViewGroup
        // Views are found by child index, so these casts depend on popup_chapter_home keeping this
        // order; if the layout is reordered, the casts fail at runtime.
        val layout = bgLayout.getChildAt(0) as ViewGroup
        layout.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.color(R.color._dialogLightBg))

        val indicatorView = layout.getChildAt(0)
        indicatorView.background = DrawableKit.bg(SizeKit.dp4, Skins.color(R.color._iconInactive))
        
        val viewPager = layout.getChildAt(1) as ViewPager2
        // Swiping is turned off; the adapter has only one page.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = object : FragmentStateAdapter(action.fragmentActivity()) {
            override fun createFragment(position: Int): Fragment {
                // Passing this popup as the ChapterHomeAction is what sends list taps back to
                // onClickChapter.
                return ChapterListFragment.newInstance(this@ChapterHomePopup, action.writeChapter.bookId)
            }

            override fun getItemCount(): Int {
                return 1
            }
        }
    }
    
    override fun getImplLayoutId(): Int {
        return R.layout.popup_chapter_home
    }
    
    override fun onClickChapter(chapter: ChapterContentsChapterVo) {
        action.switchChapter(chapter.chapterLocation)
        dismiss()
    }
    
}
