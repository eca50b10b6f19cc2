/*
 * Wraps an MPAndroidChart LineChart in a FrameLayout and stacks overlays on it: a focus column
 * with a shadow, a point image and date and value texts, a 1dp baseline, and a row of x-axis
 * labels. All of these line up on the chart's 40dp bottom inset. Callers set colors with setColor,
 * then pass a list to setWeekData or setMonthData. Each of those sets the x range and labels, then
 * hands the list to setData, which makes one entry per item with x equal to the list index.
 * setData then highlights the last entry, which fires FocusView. FocusView moves the focus column,
 * fills its texts from the matching item and forwards the item to OnHighlightListener.
 */
package com.weldalin.mogu.tool.view.chart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.ChartHighlighter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 折线图表
 */
class PersonLineChartView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /** 点击事件监听器 */
    private var mOnHighlightListener: OnHighlightListener? = null
    /**
     * Created in code rather than inflated, and it is the child at index 0, so every overlay draws
     * on top of it.
     */
    private lateinit var mChart: LineChart
    /** 折线区域颜色 */
    private var mFillColor = 0
    /** 焦点视图 */
    private lateinit var mFocusView: FrameLayout
    private lateinit var mFocusLayoutParams: ViewGroup.MarginLayoutParams
    private lateinit var mFocusShadowView: ImageView
    private lateinit var mFocusPointView: ImageView
    private lateinit var mFocusValueGroupView: LinearLayout
    private lateinit var mFocusDateView: TextView
    private lateinit var mFocusValueView: TextView
    private lateinit var mLabelView: LinearLayout
    /**
     * Holds the list last passed to setData; a selected entry's x is used as an index into it.
     */
    private lateinit var mLineData: MutableList<PersonLineData>

    /** 初始化颜色 */
    private var mPrimaryColor: Int = 0
    /**
     * Image shown as the focus point; setColor sets it.
     */
    private var mPointDrawableResId: Int = 0

    init {
        init(context, attrs)
    }

    /**
     * 设置点击实现监听器
     */
    fun setOnHighlightListener(listener: OnHighlightListener) {
        mOnHighlightListener = listener
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The order fixes the child indices 0 to 3: chart, focus column, baseline, label row.
        initChart(context, attrs)
        initFocusView(context, attrs)
        // X轴数据
        initXAxis(context)
    }

    /**
     * 初始化图表
     */
    private fun initChart(context: Context, attrs: AttributeSet?) {
        mChart = LineChart(context)
        var params = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // addViewInLayout adds the child without requesting another layout pass, which is enough
        // while the view is still being constructed.
        this.addViewInLayout(mChart, 0, params, true)

        // Insets are 30dp left and right, 20dp top and 40dp bottom; the baseline, the label row
        // and the focus shadow all use that 40dp band.
        mChart.setViewPortOffsets(SizeKit.dp2pxFloat(30f), SizeKit.dp20.toFloat(), SizeKit.dp2pxFloat(30f), SizeKit.dp2pxFloat(40f))
        mChart.setNoDataText("")
        // 隐藏图例
        val legend = mChart.legend
        legend.isEnabled = false
        // 不使用图表描述
        val description = mChart.description
        description.isEnabled = false

        // enable touch gestures
        mChart.setTouchEnabled(true)

        // Taps still select values, but the plot cannot be dragged or zoomed, so entry pixel
        // positions change only when the data changes.
        mChart.setDragEnabled(false)
        mChart.setScaleEnabled(false)

        val xAxis = mChart.getXAxis()
        // The built-in axes are hidden; the axis bounds set later still fix the x range, and
        // overlay views draw the labels.
        xAxis.isEnabled = false

        val leftAxis = mChart.getAxisLeft()
        leftAxis.isEnabled = false

        val rightAxis = mChart.getAxisRight()
        rightAxis.isEnabled = false

        // Both taps and the automatic highlight in setData go to FocusView.
        mChart.setOnChartValueSelectedListener(FocusView())

        mChart.invalidate()
    }

    /**
     * 初始化焦点视图
     */
    private fun initFocusView(context: Context, attrs: AttributeSet?) {
        mFocusView = FrameLayout(context)
        // 初始化不可见
        mFocusView.visibility = View.INVISIBLE

        // 焦点阴影
        mFocusShadowView = ImageView(context)
        // The shadow image follows the night skin only when the view is created.
        if (Skins.isNight()) {
            mFocusShadowView.setImageResource(R.drawable._pic_chart_chosen_night)
        } else {
            mFocusShadowView.setImageResource(R.drawable._pic_chart_chosen)
        }
        mFocusShadowView.adjustViewBounds = true
        var params = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        // 上方区域
        params.bottomMargin = SizeKit.dp2px(40f)
        mFocusView.addView(mFocusShadowView, params)

        // 中部区域
        mFocusPointView = ImageView(context)
        // The point image starts at the top of the column; updateFocusPosition sets its y so it
        // sits centered on the line.
        params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        mFocusView.addView(mFocusPointView, params)

        // 下方区域
        mFocusValueGroupView = LinearLayout(context)
        mFocusValueGroupView.gravity = Gravity.CENTER_HORIZONTAL
        mFocusValueGroupView.orientation = LinearLayout.VERTICAL

        mFocusDateView = TextView(context)
        mFocusDateView.setTypeface(Typeface.DEFAULT_BOLD)
        mFocusDateView.setTextSize(10f)


        params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        mFocusValueGroupView.addView(mFocusDateView, params)

        mFocusValueView = TextView(context)
        mFocusValueView.setTypeface(Typeface.DEFAULT_BOLD)
        mFocusValueView.setTextSize(10f)

        mFocusValueView.setTextColor(Skins.getTitle())
        params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        mFocusValueGroupView.addView(mFocusValueView, params)

        // 容器总区域
        params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        mFocusView.addView(mFocusValueGroupView, params)

        // 附加到容器
        mFocusLayoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        this.addViewInLayout(mFocusView, 1, mFocusLayoutParams, true)
    }

    private fun initXAxis(context: Context) {
        // 底部线1dp
        val line = View(context)
        line.setBackgroundColor(Skins.getLine1())
        var params = FrameLayout.LayoutParams(MATCH_PARENT, SizeKit.dp1)
        params.gravity = Gravity.BOTTOM
        // Puts the baseline 40dp above the bottom, on the lower edge of the plot area.
        params.bottomMargin = SizeKit.dp2px(40f)
        this.addViewInLayout(line, 2, params, true)

        // X轴延展
        mLabelView = LinearLayout(context)
        mLabelView.gravity = Gravity.BOTTOM
        mLabelView.orientation = LinearLayout.HORIZONTAL
        params = FrameLayout.LayoutParams(MATCH_PARENT, SizeKit.dp2px(40f))
        params.gravity = Gravity.BOTTOM
        this.addViewInLayout(mLabelView, 3, params, true)
    }

    fun setColor(primaryColor: Int, fillColor: Int, pointDrawableResId: Int) {
        mPrimaryColor = primaryColor
        mFillColor = fillColor
        this.mPointDrawableResId = pointDrawableResId
        // Line and fill colors are copied into the data set only when setData first creates it, so
        // calling this afterwards recolors the focus texts and point but not the line or fill.
        mFocusDateView.setTextColor(mPrimaryColor)
        mFocusPointView.setImageResource(this.mPointDrawableResId)
    }

    fun setWeekData(values: MutableList<PersonLineData>) {
        val xAxis = mChart.xAxis
        // Slots 0 to 6, one per list index; items past index 6 fall beyond the axis maximum.
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 6f

        // Clearing first keeps repeated calls from stacking labels.
        if (mLabelView.childCount > 0) mLabelView.removeAllViews()
        val weeks = arrayOf("一", "二", "三", "四", "五", "六", "日")
        for (i in 0..6) {
            val day = weeks[i]
            var labelView = createLabelView()
            labelView.text = day
            mLabelView.addView(labelView)
        }

        // 设置数据
        setData(values)
    }

    fun setMonthData(values: MutableList<PersonLineData>) {
        // The first item's date picks the month, so the list must not be empty.
        val dateTime = values[0].date
        val dayOfMonth = dateTime.dayOfMonth()
        // For example, a 30-day month gives lengthOfMonth 30 and an x range of 0 to 29.
        val lengthOfMonth = dayOfMonth.maximumValue
        // 月最小
        val min = dayOfMonth.withMinimumValue()
        // 月最大
        val max = dayOfMonth.withMaximumValue()

        val xAxis = mChart.xAxis
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = (lengthOfMonth - 1).toFloat()

        if (mLabelView.childCount > 0) mLabelView.removeAllViews()
        // Three labels share the row by weight: the first day at the left, a middle label, and the
        // last day at the right, each outer one padded 17dp.
        var labelView = createLabelView()
        labelView.text = DateTimeUtil.string(min, "MM/dd")
        labelView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        labelView.setPadding(SizeKit.dp17, 0, 0, 0)
        mLabelView.addView(labelView)

        labelView = createLabelView()
        // The pattern puts a fixed 15 after the month rather than the day of min.
        labelView.text = DateTimeUtil.string(min, "MM/15")
        mLabelView.addView(labelView)

        labelView = createLabelView()
        labelView.text = DateTimeUtil.string(max, "MM/dd")
        labelView.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        labelView.setPadding(0, 0, SizeKit.dp17, 0)
        mLabelView.addView(labelView)

        // 设置数据
        setData(values)
    }

    private fun createLabelView(): TextView {
        val labelView = TextView(context)
        labelView.setTextSize(12f)
        labelView.setTextColor(Skins.color(R.color._explain1))
        labelView.setTypeface(Typeface.DEFAULT_BOLD)
        labelView.gravity = Gravity.CENTER
        // Width 0 with weight 1 splits the row evenly among however many labels are added.
        val lp = LinearLayout.LayoutParams(0, MATCH_PARENT)
        lp.weight = 1f
        labelView.layoutParams = lp
        return labelView
    }

    /**
     * 设置数据
     */
    private fun setData(values: MutableList<PersonLineData>) {
        mLineData = values
        val valueList = ArrayList<Entry>()
        for ((i, value) in values.withIndex()) {
            // x is the list index, not the date, so mLineData[x] is the item drawn at that point.
            valueList.add(Entry(i.toFloat(), value.value.toFloat()))
        }

        val set1: LineDataSet

        // Reuses the existing data set so it keeps the style it was first given and only its
        // entries change; both notify calls make the data and the chart recompute before
        // redrawing.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = mChart.getData().getDataSetByIndex(0) as LineDataSet
            set1.setValues(valueList)
            mChart.getData().notifyDataChanged()
            mChart.notifyDataSetChanged()

        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(valueList, "DataSet 1")

            // Smooth curve, filled underneath, no circles and no value texts; the fill is kept
            // fully opaque.
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.cubicIntensity = 1f
            // 阴影
            set1.setDrawFilled(true)
            set1.setDrawCircles(false)
            set1.lineWidth = 3f
            set1.fillAlpha = 255
            // 曲线颜色
            set1.color = mPrimaryColor
            // 渐变区域
            set1.fillDrawable = DrawableKit.shadow(mFillColor, 0)
            // 不显示焦点竖线
            set1.setDrawHighlightIndicators(false)

            // create a data object with the data sets
            val data = LineData(set1)
            // 不显示数值
            data.setDrawValues(false)

            // set data
            mChart.setData(data)
        }

        mChart.invalidate()
        // Posted so it runs after the pending layout and draw, when the chart has pixel positions
        // for the new entries.
        mChart.post {
            // 自动选择最后一条数据
            val highlighter = mChart.getHighlighter() as ChartHighlighter<*>
            // getHighlightForX is not public, so it is looked up by reflection on the
            // highlighter's runtime class and made accessible. valueList.last() throws on an empty
            // list.
            val method = highlighter.javaClass.getDeclaredMethod(
                    "getHighlightForX",
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType
            )
            method.isAccessible = true
            val h = method.invoke(highlighter, valueList.last().x, 0f, 0f) as Highlight?
            if (h != null) {
                // Passing true calls the selection listener, so the focus column and
                // OnHighlightListener update just as they would for a tap.
                mChart.highlightValue(h, true)
            }
        }
    }

    /**
     * 显示数据
     */
    private fun onHighlight(data: PersonLineData) {
        // The date text always uses month/day, whichever of the week or month setters filled the
        // chart.
        mFocusDateView.text = DateTimeUtil.string(data.date, "MM/dd")
        mFocusValueView.text = data.text
        mOnHighlightListener?.onHighlight(this, data)
    }

    /**
     * Inner class so it can move this view's focus children and read mLineData.
     */
    private inner class FocusView : OnChartValueSelectedListener {

        override fun onValueSelected(e: Entry, h: Highlight) {
            updateFocusPosition(h.xPx, h.yPx)
            val data = mLineData[e.x.toInt()]
            onHighlight(data)
        }

        /**
         * Leaves the focus column where it was.
         */
        override fun onNothingSelected() {}

        /**
         * 更新焦点位置
         */
        private fun updateFocusPosition(xPx: Float, yPx: Float) {
            // Centers the column on the point, e.g. xPx 200 with a width of 41 gives 200 - 20 =
            // 180, since the integer division drops the half pixel.
            val focusX = xPx - mFocusView.width / 2
            val pointY = yPx - mFocusPointView.height / 2
            // A visible column glides from its current spot to the new one; a hidden one jumps
            // there and is shown, so the first highlight does not slide in from the left.
            if (mFocusView.visibility == View.VISIBLE) {
                // 移动
                val moveX = ValueAnimator.ofFloat(mFocusView.x, focusX)
                moveX.addUpdateListener { mFocusView.x = it.animatedValue as Float }
                moveX.start()
                val moveY = ValueAnimator.ofFloat(mFocusPointView.y, pointY)
                moveY.addUpdateListener { mFocusPointView.y = it.animatedValue as Float }
                moveY.start()
            } else {
                // 不可见的，直接刷新位置并显示出来
                mFocusView.visibility = View.VISIBLE
                mFocusView.x = focusX
                mFocusPointView.y = pointY
            }
        }
    }

    /**
     * 图表点击事件
     */
    interface OnHighlightListener {
        fun onHighlight(chartView: PersonLineChartView, data: PersonLineData)
    }

}
