package com.weldalin.mogu.mvp.presenter.zone.stat

import com.haibin.calendarview.Calendar
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

/**
 * 写作日历
 */
interface CalendarContract {
    // 界面
    interface View : BaseView<Any> {
        /**
         * 返回写作日历集合
         */
        fun showWriteCalendar(calendars: Map<String, Calendar>)
    }

    // 业务处理
    abstract class Presenter : BasePresenter<View, Any>() {
        /**
         * 获取指定月份的写作日历
         */
        abstract fun getWriteCalendar(yearInt: Int, monthInt: Int)
    }
}
