/*
 * Shows each Int item as a full-size image in a RecyclerView: onCreateView builds a bare image
 * view, and onBindView passes that view and the Int straight to ImageLoader.show.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ViewDelegate
import com.weldalin.mogu.mvp.model.kit.ImageLoader

class WelcomeItemDelegate : ViewDelegate<Int, WelcomeItemDelegate.View>() {

    override fun onCreateView(context: Context): View {
        return View(context)
    }

    override fun onBindView(view: View, item: Int) {
        ImageLoader.show(view.context, view, item)
    }

    class View : AppCompatImageView {

        constructor(context: Context) : super(context) {
            // The view is built in code rather than inflated into a parent, so these params are
            // set here to make it fill the RecyclerView instead of taking the layout manager's
            // default size.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
