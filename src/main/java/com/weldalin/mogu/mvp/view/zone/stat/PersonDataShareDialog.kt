/*
 * Shows a person's weekly stats as two line charts, builds a shareable image from them in the
 * background, previews it, and lets the user share that image or save it to the gallery.
 * newInstance hands over the data before the view exists; initView builds the charts and a row of
 * share buttons from it; init then makes the image file from the chart views and stores it in
 * mPersonDataFile. The share and save actions run on background tasks, read that file, and fail
 * with an AppException while it is still null.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.person_data_image.PersonDataImageMaker
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.data.type.SharePlatform
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.mob.ShareManager
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.TimeUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.chart.PersonLineChartView
import com.weldalin.mogu.tool.view.chart.PersonLineData

import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.JvmStatic

import me.panpf.sketch.SketchImageView
import me.panpf.sketch.shaper.RoundRectImageShaper

/**
 * 分享-个人数据
 */
class PersonDataShareDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener {
    /**
     * The id is set on the generated item layout, and onClick routes clicks by that id.
     */
    class MenuItem(var id: Int, var icon: Int, var name: String)

    companion object {
        @JvmStatic
        fun newInstance(data: PersonDataDto): PersonDataShareDialog {
            // The data goes in through the setter, not a Bundle, so it lives only in this
            // instance.
            val dialog = PersonDataShareDialog()
            dialog.setPersonData(data)
            return dialog
        }
    }

    private lateinit var mImageView: SketchImageView
    private lateinit var mWordsChartView: PersonLineChartView
    private lateinit var mTimeChartView: PersonLineChartView
    private lateinit var mSharePlatformLayout: ViewGroup

    /**
     * Stays null until the image task succeeds; a failed task leaves it null for good.
     */
    private var mPersonDataFile: File? = null
    /**
     * Read by initView and init, so it is an UninitializedPropertyAccessException if setPersonData
     * has not run first.
     */
    private lateinit var mPersonData: PersonDataDto

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_person_data_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    /**
     * initView reads mPersonData, so setPersonData must run before the view is created.
     * newInstance does this; a dialog recreated with its screen has no data and closes in onCreate.
     */
    override fun initView(context: Context, view: View) {
        // Taps on the root view reach onClick, where an id that matches no share item dismisses
        // the dialog.
        view.setOnClickListener(this)
        // Views are found by child index, so reordering the layout XML breaks these casts at
        // runtime.
        val container = (view as ViewGroup).getChildAt(0) as ViewGroup

        // arrange chart layout
        var child = container.getChildAt(0) as ViewGroup
        // In the first section, child 0 is the words chart, child 1 the time chart and child 2 the
        // image preview.
        mImageView = child.getChildAt(2) as SketchImageView
        mImageView.options.shaper = RoundRectImageShaper(SizeKit.dp16.toFloat())
        // 允许缩放
        mImageView.isZoomEnabled = true
        // zoomer is read only after zoom is enabled; the !! throws if it is still null.
        mImageView.zoomer!!.setReadMode(true)

        mWordsChartView = child.getChildAt(0) as PersonLineChartView
        // The second color is the same RGB with alpha 0x33.
        mWordsChartView.setColor(
                Color.parseColor("#007AFD"),
                Color.parseColor("#33007AFD"),
                R.drawable._pic_chart_chosen_point_blue
        )

        // Each day of currentWeek becomes one point whose value is its word count and whose label
        // is that count as decimal text, with the day object attached.
        mWordsChartView.setWeekData(mPersonData.currentWeek.map {
            val words = it.words
            PersonLineData(it.date, words, words.toString(), it)
        }.toMutableList())

        mTimeChartView = child.getChildAt(1) as PersonLineChartView
        mTimeChartView.setColor(
                Color.parseColor("#6FE9CB"),
                Color.parseColor("#336FE9CB"),
                R.drawable._pic_chart_chosen_point_green
        )

        mTimeChartView.setWeekData(mPersonData.currentWeek.map {
            val time = it.time
            // Same mapping for time, but the label is formatted by TimeUtil.hm with "h" and "m" as
            // units.
            PersonLineData(it.date, time, TimeUtil.hm(time, "h", "m"), it)
        }.toMutableList())

        // arrange bottom layout
        child = container.getChildAt(1) as ViewGroup
        // The bottom section's first child wraps the row that receives the share items.
        child = child.getChildAt(0) as ViewGroup
        mSharePlatformLayout = child.getChildAt(0) as ViewGroup

        // The array order is the left-to-right order of the buttons, and the first and last
        // entries get the edge padding below.
        val menuItems = arrayOf(
                MenuItem(R.id.qq, R.drawable._icon_share_qq, "QQ"),
                MenuItem(R.id.wx,       R.drawable._icon_share_wechat,         "微信"),
                MenuItem(R.id.qzone,     R.drawable._icon_share_qzone,      "QQ空间"),
                MenuItem(R.id.wxCircle,   R.drawable._icon_share_friend_circle,    "朋友圈"),
                MenuItem(R.id.local,      R.drawable._icon_download_pic,        "保存本地"))

        val textColor = SkinManager.getColor(context, R.color._title)
        val menuTextColor = SkinManager.getColor(context, R.color._dialogMenuText)
        val backgroundColor = SkinManager.getColor(context, R.color._dialogMenuBg)

        // 56dp converted to pixels; the icon size and the background drawable both use it.
        val size = SizeKit.dp2px(56f)
        val background = DrawableKit.bg(size, backgroundColor)
        menuItems.forEachIndexed { i, it ->
            val imageView = ImageView(context)
            imageView.background = background
            imageView.setImageDrawable(SkinManager.getDrawable(context, it.icon))
            imageView.imageTintList = DrawableKit.colorSelectable(textColor)

            val textView = TextView(context)
            textView.text = it.name
            textView.gravity = Gravity.CENTER
            textView.setTextColor(menuTextColor)
            textView.textSize = 10f
            textView.typeface = Typeface.DEFAULT_BOLD

            val linearLayout = LinearLayout(context)
            linearLayout.id = it.id
            linearLayout.setOnClickListener(this)
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.gravity = Gravity.CENTER_HORIZONTAL

            var params = LinearLayout.LayoutParams(size, size)
            params.topMargin = SizeKit.dp16
            linearLayout.addView(imageView, params)

            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
            params = LinearLayout.LayoutParams(-1, -2)
            params.topMargin = SizeKit.dp8
            linearLayout.addView(textView, params)

            // First item pads 16dp left and 12dp right, last 12dp and 16dp, others 12dp both
            // sides, so neighbours sit 24dp apart and the row has 16dp at each end.
            when (i) {
                0 -> linearLayout.setPadding(SizeKit.dp16, 0, SizeKit.dp12, 0)
                menuItems.size - 1 -> linearLayout.setPadding(SizeKit.dp12, 0, SizeKit.dp16, 0)
                else -> linearLayout.setPadding(SizeKit.dp12, 0, SizeKit.dp12, 0)
            }

            // Each item is as wide as its content and as tall as the row.
            mSharePlatformLayout.addView(linearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1))
        }

        child = container.getChildAt(1) as ViewGroup
        // Unless its id is a share id, this view's click falls to onClick's else branch and
        // dismisses the dialog.
        child.getChildAt(1).setOnClickListener(this)
    }

    fun setPersonData(data: PersonDataDto) {
        mPersonData = data
    }

    override fun init(initData: Any?, e: Throwable?) {
        // Uses the chart views set in initView, so this must run after initView.
        val maker = PersonDataImageMaker(mPersonData, mWordsChartView, mTimeChartView)
        ShotTask.SimpleParam<File>(
                requireContext(),
                Schedulers.newThread(),
                doInBackground = {
                    // 1. 等待一段时间再截屏
                    Thread.sleep(500)
                    // 2. 生成分享图片
                    maker.createFile(requireContext())
                },
                success = {
                    mPersonDataFile = it
                    mImageView.displayImage(it.absolutePath)
                },
                fail = {_, info ->
                    showError(info)
                }
        ).notCancel().launch()
    }

    override fun onClick(v: View) {
        // Repeated clicks in quick succession are dropped before any routing.
        if (Views.isFastDoubleClick(v)) {
            return
        }

        when (v.id) {
            R.id.qq -> shareTo(SharePlatform.QQ)
            R.id.wx -> shareTo(SharePlatform.WX)
            R.id.qzone -> shareTo(SharePlatform.QZONE)
            R.id.wxCircle -> shareTo(SharePlatform.WX_CIRCLE)
            R.id.wb -> shareTo(SharePlatform.WB)
            R.id.local -> saveImageToLocal()
            else -> dismissAllowingStateLoss()
        }
    }

    private fun saveImageToLocal() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Null when the image has not been made yet or its task failed.
                val file = mPersonDataFile ?: throw AppException("图片不存在")
                // A false result becomes an AppException, which reaches fail() and is shown
                // through showError.
                if (!MediaFileManager.saveImage(requireContext(), file, "墨咕")) {
                    throw AppException("图片保存失败")
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            // start and stop bracket the task, so the loading dialog is hidden on both success and
            // failure.
            override fun start() {
                showLoadingDialog()
            }

            override fun success(result: Ignore) {
                showSuccess("图片已保存到相册")
            }

            override fun fail(e: Throwable, info: String) {
                showError(info)
            }

            override fun stop() {
                hideLoadingDialog()
            }
        })
    }

    /**
     * 分享
     */
    private fun shareTo(@SharePlatform sharePlatform: Int) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                L.d("share_debug", "shareTo:" + sharePlatform)
                // let is inline, so this return leaves task() directly; a null path falls through
                // to the throw.
                mPersonDataFile?.absolutePath?.let {
                    ShareManager.share(sharePlatform, it)
                    return Ignore.instance
                }
                throw AppException("图片不存在")
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            // Only failure is reported; a successful share shows nothing here.
            override fun fail(e: Throwable, info: String) {
                showError(info)
            }
        })
    }
}
