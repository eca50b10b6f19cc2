/*
 * Renders a compact, read-only chapter row for a book preview contents list, where the only action
 * is a tap. Binding sets the name and highlights the row whose id equals focusChapterId, and a tap
 * forwards the bound item's id to the action after debouncing.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterContentsChapterSimpleVo
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.preview.BookPreviewContentsAction
import com.weldalin.mogu.tool.util.Views

// 章节 item 简洁模式
open class ChapterContentsChapterSimpleDelegate(
  val action: BookPreviewContentsAction,
  val focusChapterId: Long
) : ItemViewDelegate<ChapterContentsChapterSimpleVo, ChapterContentsChapterSimpleDelegate.ViewHolder>() {
  override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_contents_chapter_simple, parent, false)
    val holder = ViewHolder(view)
    onViewHolderCreated(context, holder)

    return holder
  }

  open fun onViewHolderCreated(context: Context, holder: ViewHolder) {

  }

  override fun onBindViewHolder(holder: ViewHolder, item: ChapterContentsChapterSimpleVo) {
    holder.item = item
    holder.nameView.text = item.name
    // With focusChapterId 5, the row for chapter 5 gets the primary colour and every other row
    // gets the title colour.
    val titleColor = if (focusChapterId == item.id) R.color._primary else R.color._title
    holder.nameView.setTextColor(SkinManager.getColor(holder.context, titleColor))
  }

  inner class ViewHolder(itemView: View) : ContextViewHolder(itemView),
    View.OnClickListener {
    lateinit var item: ChapterContentsChapterSimpleVo
    var nameView: TextView = itemView.findViewById(R.id.name)

    init {
      // The whole row is the click target, and the listener reads item at click time, so it always
      // reports the item that is currently bound.
      itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
      if (Views.isFastDoubleClick(v)) return       // 防抖

      action.onClickChapter(item.id)
    }
  }
}
