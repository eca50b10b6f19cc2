/*
 * Builds the view the Loading class shows for each status. Every status except 1 inflates one
 * layout and fills its image, text and optional action button from a LoadingConfig in the status
 * data; status 3 also retries when the view is clicked. An optional MarginLayoutParams is applied
 * to the first child of the inflated view in both branches.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellarel.loading.Loading
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.LoadingConfig
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

/**
 * Loading 的视图适配器：状态 1 使用 view_blank_progress，其余状态使用 view_loading
 *
 * @see com.sellarel.loading.Loading.Status
 */
class LoadingAdapter(private val layoutParams: ViewGroup.MarginLayoutParams? = null)
    : Loading.Adapter {

    /**
     * convertView is ignored, so a new view is inflated on every call.
     */
    override fun getView(loading: Loading.Status, convertView: View?, status: Int): View {
        // 进度布局无特殊配置
        if (status == 1) {
            // Inflated with no parent; a given layoutParams replaces the first child's own
            // parameters.
            val v = inflater(loading.context).inflate(R.layout.view_blank_progress, null) as ViewGroup
            if (layoutParams != null) {
                v.getChildAt(0).layoutParams = layoutParams
            }
            return v
        }

        val v = inflater(loading.context).inflate(R.layout.view_loading, null) as ViewGroup
        if (layoutParams != null) {
            v.getChildAt(0).layoutParams = layoutParams
        }
        val image = v.findViewById<ImageView>(R.id.image)
        val info = v.findViewById<TextView>(R.id.info)
        // A null value leaves the layout's default image and text and shows no action; a value of
        // another type fails this cast.
        val cfg = loading.data as LoadingConfig?
        if (cfg != null) {
            // Only status 4 with interceptTouch off clears the background, posted so it runs after
            // this call returns.
            if (status == 4 && !cfg.interceptTouch) {
                // 不拦截触摸时背景透明
                v.post { v.setBackgroundColor(0) }
            }

            image.setImageResource(cfg.image)
            info.setText(cfg.info)
            if (cfg.action != null) {
                val action = v.findViewById<TextView>(R.id.action)
                action.background = DrawableKit.bg(SizeKit.dp4, Skins.primary)
                action.visibility = View.VISIBLE
                action.setText(cfg.action)
                // actionTask must be set whenever action is, because the click forces it non-null.
                action.setOnClickListener { cfg.actionTask!!.run() }
            }
        }

        // 点击重试
        if (3 == status) {
            v.setOnClickListener { loading.retry() }
        }
        return v
    }
    
    fun inflater(context: Context): LayoutInflater {
        return LayoutInflater.from(context)
    }
}
