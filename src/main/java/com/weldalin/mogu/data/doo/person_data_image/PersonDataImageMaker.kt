/*
 * Builds a shareable picture of the user's daily and weekly writing stats by inflating a layout
 * and filling its children, found by fixed index, with avatar, nickname, rank line, today's total,
 * two chart snapshots, the last day of the current week and a QR code. createBitmap renders the
 * filled layout at width 1080, and createFile saves that bitmap as a PNG in the cache directory.
 * The two chart views come from the caller and are copied as they are currently drawn, so they
 * must already be measured and laid out. The child indexes must match the order of views in the
 * layout file.
 */
package com.weldalin.mogu.data.doo.person_data_image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.BitmapUtil
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.TimeUtil
import com.weldalin.mogu.tool.view.chart.PersonLineChartView
import org.joda.time.DateTime
import java.io.File

class PersonDataImageMaker(
    private val personData: PersonDataDto,
    private val wordsChartView: PersonLineChartView,
    private val timeChartView: PersonLineChartView,
) {
    
    /**
     * Every call inflates and fills a fresh layout, so data changed since the last call is picked
     * up.
     */
    fun createBitmap(context: Context): Bitmap {
        val view = createView(context)
        return BitmapUtil.fromLayout(view, 1080, 0, true)
    }
    
    fun createFile(context: Context): File {
        // The name carries the current time down to the second, so two calls within the same
        // second produce the same file name.
        val name= "${DateTimeUtil.string(DateTime(), "墨咕个人数据_yyyy_MM_dd_HH_mm_ss")}.png"
        val file = File(AppFileManager.getCacheDir(), name)
        BitmapUtil.saveBitmap(createBitmap(context), file)
        return file
    }
    
    private fun inflate(context: Context): ViewGroup {
        return LayoutInflater.from(context).inflate(R.layout.view_person_data, null) as ViewGroup
    }
    
    @SuppressLint("SetTextI18n")
    fun createView(context: Context): ViewGroup {
        val view = inflate(context)
        // Child 1 of the root holds avatar, nickname and rank line, in that order.
        val mineLayout = view.getChildAt(1) as ViewGroup
        // 昵称头像
        mineLayout.getChildAt(0).let { avatar ->
            avatar as ImageView
            avatar.setImageDrawable(ImageLoader.getDrawable(context, Master.self().avatar, avatar.layoutParams.width, avatar.layoutParams.height))
        }
        mineLayout.getChildAt(1).let { nickname ->
            nickname as TextView
            nickname.text = Master.self().nickname
        }
        mineLayout.getChildAt(2).let { rank ->
            rank as TextView
            val today = DateTimeUtil.string(System.currentTimeMillis(), "yyyy年MM月dd日 · ")
            // Null or 0 means not ranked. A nonzero rank below 100 shows the exact place: 42 gives
            // "全服第42名". Any rank of 100 or more shows the top-1000 text.
            val count: String = if (personData.todayRank != null && personData.todayRank != 0) {
                if (personData.todayRank < 100) {
                    "全服第${personData.todayRank}名"
                } else {
                    "全服前1000名"
                }
            } else {
                "未上榜"
            }
            rank.text = today + count
        }
        // 今日
        view.getChildAt(2).let { todayCount ->
            todayCount as TextView
            // The total is app plus PC words. For example, 1000 + 234 gives "今日 1234 字".
            val today: CharSequence = "今日 ${personData.todayAppCount + personData.todayPcCount} 字"
            val str = SpannableString(today)
            // The span runs from index 2 to one before the end, so it covers the space and number
            // but not the last character. For "今日 1234 字" (length 9) it spans indexes 2 to 8. With
            // dip set to false, the size is 64 pixels.
            str.setSpan(AbsoluteSizeSpan(64, false), 2, str.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            str.setSpan(ForegroundColorSpan(Color.parseColor("#242A39")), 2, str.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            todayCount.text = str
        }
        // 一周字数
        view.getChildAt(4).let { weekInput ->
            (weekInput as ViewGroup).getChildAt(1).let { chartRoot ->
                chartRoot as ViewGroup
                chartRoot.background = DrawableKit.border(SizeKit.dp4, "#F5F7FA")
            }
        }
        view.getChildAt(5).let { wordsChart ->
            wordsChart as ImageView
            // Copies the word chart as currently drawn; see loadBitmapFromView.
            wordsChart.setImageBitmap(loadBitmapFromView(wordsChartView))
        }
        view.getChildAt(6).let { todayWeekWords ->
            todayWeekWords as ViewGroup
            todayWeekWords.getChildAt(1).let { date ->
                date as TextView
                // currentWeek must be non-null and non-empty: !! throws on null and last() throws
                // on an empty list. Its last entry is taken as today.
                date.text = DateTimeUtil.string(personData.currentWeek!!.last().date, "MM月dd日")
            }
            todayWeekWords.getChildAt(0).let { counts ->
                counts as TextView
                val timeDto =  personData.currentWeek!!.last()
                // Shows only the last day's split; the header total above comes from todayAppCount
                // and todayPcCount instead.
                counts.text = "今日App端码字${timeDto.appCount}字，PC端码字${timeDto.pcCount}字"
            }
        }
        // 一周时长
        view.getChildAt(8).let { weekInput ->
            (weekInput as ViewGroup).getChildAt(1).let { chartRoot ->
                chartRoot as ViewGroup
                chartRoot.background = DrawableKit.border(SizeKit.dp4, "#F5F7FA")
            }
        }
        view.getChildAt(9).let { wordsChart ->
            wordsChart as ImageView
            // Copies the time chart view in the same way as the word chart.
            wordsChart.setImageBitmap(loadBitmapFromView(timeChartView))
        }
        view.getChildAt(10).let { todayWeekWords ->
            todayWeekWords as ViewGroup
            todayWeekWords.getChildAt(1).let { date ->
                date as TextView
                date.text = DateTimeUtil.string(personData.currentWeek!!.last().date, "MM月dd日")
            }
            todayWeekWords.getChildAt(0).let { counts ->
                counts as TextView
                val timeDto =  personData.currentWeek!!.last()
                // Same last-day entry as the word section, but it shows app and PC writing time
                // formatted by TimeUtil.hm.
                counts.text = "今日App端码字${TimeUtil.hm(timeDto.appTime, "小时", "分")}，PC端码字${TimeUtil.hm(timeDto.pcTime, "小时", "分")}"
            }
        }
        // 分享二维码
        view.getChildAt(11).let { qr ->
            qr as ViewGroup
            qr.getChildAt(2).let { bg ->
                bg as TextView
                bg.background = DrawableKit.bg(32, Color.parseColor("#C5D2E0"))
            }
            qr.getChildAt(3).let { qrImage ->
                qrImage as ImageView
                // The QR image is loaded from the configured share URL at the size given in the
                // view's layout params.
                qrImage.setImageDrawable(ImageLoader.getDrawable(context, AppConfig.getConfig().shareQrUrl, qrImage.layoutParams.width, qrImage.layoutParams.height))
            }
        }
        return view
    }
    
    /**
     * 从控件外面构建一个Bitmap
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        // Uses the view's current size, so it must already be laid out. A zero width or height
        // makes createBitmap throw.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // Places the view at the origin so its drawing starts at the bitmap's top-left corner.
        v.layout(0, 0, v.width, v.height)
        v.draw(c)
        return b
    }
}
