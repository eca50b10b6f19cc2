/*
 * Provides spacer rows whose height comes from the item's size. Each row is a bare full-width view
 * created at zero height and resized on bind.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ViewDelegate
import com.weldalin.mogu.data.vo.BookshelfSpace

/**
 * 占位页，高度由 item.size 决定
 */
class BookshelfSpaceDelegate : ViewDelegate<BookshelfSpace, BookshelfSpaceDelegate.View>() {
    override fun onBindView(view: View, item: BookshelfSpace) {
        // The tag keeps the bound size on the view.
        view.tag = item.size
        // A relayout is requested only when the height actually changes.
        if (view.layoutParams.height != item.size) {
            view.layoutParams.height = item.size
            view.requestLayout()
        }
    }

    override fun onCreateView(context: Context): View {
        return View(context)
    }

    class View(context: Context) : android.view.View(context) {
        init {
            // Setting the params here ensures onBindView always finds non-null layoutParams to
            // resize.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        }
    }
}
