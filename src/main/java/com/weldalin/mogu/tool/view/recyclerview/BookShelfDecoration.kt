package com.weldalin.mogu.tool.view.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.BookshelfSize

/**
 * Draws a shelf board across the list under each row of books and groups (the one-span items of
 * the grid): from 8dp above the covers' bottom edge down to 6dp below it (see [BookshelfSize]).
 * Its color is the skin's background2, read again by [applySkin].
 */
class BookShelfDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        applySkin()
    }

    fun applySkin() {
        mPaint.color = Skins.background2
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val lookup = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup ?: return
        var rowTop = Int.MIN_VALUE
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || lookup.getSpanSize(position) != 1) continue
            val top = child.top + child.translationY.toInt()
            // one board per row: the other items of the row share its top
            if (top == rowTop) continue
            rowTop = top
            val boardTop = top + BookshelfSize.floorTop
            val boardBottom = top + BookshelfSize.bookTop + BookshelfSize.bookHeight + BookshelfSize.floorBottom
            c.drawRect(0f, boardTop.toFloat(), parent.width.toFloat(), boardBottom.toFloat(), mPaint)
        }
    }
}
