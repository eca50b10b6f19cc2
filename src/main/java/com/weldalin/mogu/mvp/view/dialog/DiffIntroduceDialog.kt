/*
 * Bottom-animated dialog that fills a fixed layout with two title and content pairs supplied by
 * concrete subclasses. initView gives the group its background, styles the text of the delete view
 * with DeleteSpan, and writes the four strings into fixed children of wrap. The close view
 * dismisses it.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.write.DeleteSpan

abstract class DiffIntroduceDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, BaseView<Any> {
    override fun layoutResId(): Int {
        return R.layout.dialog_diff_introduce
    }

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun initView(context: Context, view: View) {
        val group = view.findViewById<View>(R.id.group)
        val bgColor = Skins.color(R.color._dialogLightBg)
        // The first two radius arguments are dp16 and the last two are 0, and the fill is the
        // skin's light dialog colour.
        group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, bgColor)
        group.findViewById<View>(R.id.close).setOnClickListener(this)

        val wrap = group.findViewById<ViewGroup>(R.id.wrap)
        val delete = wrap.findViewById<TextView>(R.id.delete)
        val origin = delete.text.toString()
        val spannable = SpannableStringBuilder(origin)
        // The span runs from index 1 to the end, so the first character keeps its plain style.
        spannable.setSpan(DeleteSpan(Skins.color(R.color._inactiveText), Skins.color(R.color._diffDelete)), 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        delete.text = spannable

        // Children are addressed by position, with 0 and 1 holding the first pair and 3 and 4 the
        // second, while child 2 keeps what the layout defines. Reordering the layout breaks these
        // casts.
        val title1View = wrap.getChildAt(0) as TextView
        title1View.text = title1()
        val content1View = wrap.getChildAt(1) as TextView
        content1View.text = content1()
        val title2View = wrap.getChildAt(3) as TextView
        title2View.text = title2()
        val content2View = wrap.getChildAt(4) as TextView
        content2View.text = content2()
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return
        if (v.id == R.id.close) {
            // dismissAllowingStateLoss lets the dialog close even after the host's state has been
            // saved.
            dismissAllowingStateLoss()
        }
    }

    protected abstract fun title1(): String
    protected abstract fun content1(): String
    protected abstract fun title2(): String
    protected abstract fun content2(): String
}
