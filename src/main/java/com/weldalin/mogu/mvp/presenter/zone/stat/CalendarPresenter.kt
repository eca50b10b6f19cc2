/*
 * Builds the per-day writing calendar for one month on a background task and hands it to the view.
 * getWriteCalendar fetches the month's write records and indexes them by day of month. It then
 * walks each day up to yesterday in the current month, or to the month end otherwise. Each day is
 * tagged BEGIN, MIDDLE, STOP or SINGLE so that runs of written or unwritten days never cross a
 * Monday-to-Sunday week or the month edges. getWriteDay and getWriteToday turn each day into a
 * Calendar with a scheme, and today gets a TODAY tag.
 */
package com.weldalin.mogu.mvp.presenter.zone.stat

import com.sellarel.fdroid.utils.FastTask
import com.haibin.calendarview.Calendar
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import java.util.TreeMap
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

class CalendarPresenter : CalendarContract.Presenter() {

    override fun getWriteCalendar(yearInt: Int, monthInt: Int) {
        object : FastTask<Map<String, Calendar>>() {
            override fun task(): Map<String, Calendar> {
                val list = HashMap<String, Calendar>()
                // 现在的时间
                val dateNow = DateTime.now()
                // Midnight of the requested month's first day; a month starting after now returns
                // an empty map without calling the API.
                val firstDay = DateTime(yearInt, monthInt, 1, 0, 0)
                if (firstDay.isAfter(dateNow)) { // 月份在今日之后
                    return list
                }
                // The range ends at midnight of the month's last day, for example day 31 at 00:00
                // in a 31-day month.
                val result = Api.write().getWriteCalendar(firstDay.millis, firstDay.plusMonths(1).minusDays(1).millis)
                val writeDays = TreeMap<Int, WriteDayDto>()
                // Two records on the same day of month leave only the later one in the map.
                for (writeDay in result) {
                    // 按当月的日索引
                    writeDays[DateTime(writeDay.date).dayOfMonth] = writeDay
                }
                // The current month stops at yesterday because today is added on its own; on the
                // 1st this is 0, so the loop is skipped and only today is set.
                val localDateLast = if (dateNow.year == yearInt && dateNow.monthOfYear == monthInt) {
                    // 本期，今日不算
                    dateNow.dayOfMonth - 1
                } else {
                    // 其它期，包括历史
                    firstDay.dayOfMonth().withMaximumValue().dayOfMonth
                }
                // Day 0 and the day after the month end are never keys, so the month edges read as
                // gaps.
                for (localDate in 1..localDateLast) { // 逐日生成日历
                    val writeDayPre = writeDays[localDate - 1]  // 前一天写作记录
                    val writeDaySubs = writeDays[localDate + 1] // 后一天写作记录
                    val localDateTemp = firstDay.withDayOfMonth(localDate)
                    val localWriteDay = writeDays[localDate]
                    val type: String
                    // Example: if day 3 is a Tuesday, days 3, 4 and 5 are written, and days 2 and
                    // 6 are not, then day 3 is BEGIN, day 4 is MIDDLE and day 5 is STOP.
                    if (localWriteDay != null) { // 本地有写作
                        type = if (localDate == 1 || localDateTemp.dayOfWeek == DateTimeConstants.MONDAY) { // 月初或周一
                            if (writeDaySubs != null && localDate != localDateLast && localDateTemp.dayOfWeek != DateTimeConstants.SUNDAY)
                                "BEGIN" // 下一天有，不是最后一天，也不是周日，即有连续
                            else "SINGLE" // 与前后都不联系的单独日
                        } else if (localDate == localDateLast || localDateTemp.dayOfWeek == DateTimeConstants.SUNDAY) { // 最后一天或周日
                            if (writeDayPre != null) "STOP"
                            else "SINGLE" // 前一天没有，即无连续
                        } else {
                            // 中间的日子
                            if (writeDayPre != null && writeDaySubs != null) "MIDDLE" // 前后都有，即有连续
                            else if (writeDayPre == null) { // 前一天没有
                                if (writeDaySubs != null) "BEGIN" // 后一天有，即有连续
                                else "SINGLE" // 后一天没有，即无连续
                            } else {
                                // writeDaySubs == null 无需判断了
                                "STOP"
                            }
                        }
                    } else { // 没写作
                        // Unwritten days use the same shapes for runs of gaps: a middle day with
                        // no record on either side is MIDDLE, and one between two written days is
                        // SINGLE.
                        type = if (localDate == 1 || localDateTemp.dayOfWeek == DateTimeConstants.MONDAY) { // 月初或周一
                            if (writeDaySubs == null && localDate != localDateLast && localDateTemp.dayOfWeek != DateTimeConstants.SUNDAY)
                                "BEGIN" // 下一天也没写作，不是最后一天，也不是周日
                            else "SINGLE"
                        } else if (localDate == localDateLast || localDateTemp.dayOfWeek == DateTimeConstants.SUNDAY) { // 最后一天或周日
                            if (writeDayPre != null) "SINGLE"
                            else "STOP"
                        } else {
                            // 中间的日子
                            if (writeDayPre != null && writeDaySubs != null) "SINGLE"
                            else if (writeDayPre != null) "BEGIN"
                            else if (writeDaySubs != null) "STOP"
                            else "MIDDLE"
                        }
                    }
                    val writeDay = getWriteDay(localWriteDay, localDateTemp.year, localDateTemp.monthOfYear, localDateTemp.dayOfMonth, type)
                    list[writeDay.toString()] = writeDay
                }
                // Today is day localDateLast + 1 and is tagged TODAY, not by run.
                if (dateNow.year == yearInt && dateNow.monthOfYear == monthInt) { // 设置今天的
                    val day = localDateLast + 1
                    val writeDay = getWriteToday(writeDays[day], yearInt, monthInt, day)
                    list[writeDay.toString()] = writeDay
                }
                return list
            }
        }.runIO(object : FastTask.Result<Map<String, Calendar>>() {
            override fun success(vos: Map<String, Calendar>) {
                // Results are dropped once the presenter is no longer active.
                if (isActive()) mView.showWriteCalendar(vos)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        })
    }

    /**
     * A written day gets scheme type 1 with the write color and its record attached; an unwritten
     * day gets type 2, colored only when the highlight-no-write setting is on and 0 otherwise.
     */
    private fun getWriteDay(today: WriteDayDto?, year: Int, month: Int, day: Int, type: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        if (today != null) {
            val scheme = Calendar.Scheme(1, Skins.color(R.color._writeCalendarDayWrite), type)
            scheme.obj = today
            calendar.addScheme(scheme)
        } else {
            calendar.addScheme(2,
                    if (AppCacheHolder.isHighlightNoWrite()) Skins.color(R.color._writeCalendarDayUnWrite) else 0,
                    type)
        }
        return calendar
    }

    /**
     * The color is always the today color and the text always TODAY; the scheme type is 1 or 2
     * depending on whether today has a record.
     */
    private fun getWriteToday(today: WriteDayDto?, year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        val color = Skins.color(R.color._writeCalendarToday)
        if (today != null) {
            val scheme = Calendar.Scheme(1, color, "TODAY")
            scheme.obj = today
            calendar.addScheme(scheme)
        } else {
            calendar.addScheme(2, color, "TODAY")
        }
        return calendar
    }
}
