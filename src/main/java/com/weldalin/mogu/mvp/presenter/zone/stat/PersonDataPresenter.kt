/*
 * Loads the user's writing statistics and pads the current week and month so that each day from
 * the period start through today has an entry. Inside map, server records are moved into new lists
 * in day order, and missing days get an empty WriteDayDto. An update-time note is then added, and
 * the result is delivered on the main thread while a dialog shows for the request's duration.
 */
package com.weldalin.mogu.mvp.presenter.zone.stat

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.tool.util.DateTimeUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime

class PersonDataPresenter : PersonDataContract.Presenter() {

    override fun getPersonData() {
        lifecycle(Api.write().getPersonData())
        .map {
            // A null data field throws here, and the exception ends the stream as an error.
            val dto = it.data!!
            val dayNow = DateTime.now().withMillisOfDay(0)

            val dayOfWeek = dayNow.dayOfWeek
            // Joda counts Monday as 1, so on a Wednesday this list gets 3 entries, Monday to
            // Wednesday.
            val tempWeek = ArrayList<WriteDayDto>(dayOfWeek)
            for (i in 1..dayOfWeek) { // 本周一到今天
                // 补齐没有写作记录的日期
                var add = false
                // Matching is by weekday only; the first match is taken and removed so it is not
                // used twice, and the break right after removeAt keeps the index loop valid.
                for (index in dto.currentWeek.indices) { // 不能用 forEach、forEachIndexed 因为还需要删除
                    val writeDay = dto.currentWeek[index]
                    val dayIndex = writeDay.date.dayOfWeek
                    if (i == dayIndex) {
                        tempWeek.add(dto.currentWeek.removeAt(index))
                        add = true
                        break
                    }
                }
                if (!add) tempWeek.add(WriteDayDto(dayNow.withDayOfWeek(i)))
            }
            dto.currentWeek = tempWeek

            val dayOfDay = dayNow.dayOfMonth
            val tempMonth = ArrayList<WriteDayDto>(dayOfDay)
            for (i in 1..dayOfDay) {
                var add = false
                for (index in dto.currentMonth.indices) {
                    val writeDay = dto.currentMonth[index]
                    val dayIndex = writeDay.date.dayOfMonth
                    if (i == dayIndex) {
                        tempMonth.add(dto.currentMonth.removeAt(index))
                        add = true
                        break
                    }
                }
                if (!add) tempMonth.add(WriteDayDto(dayNow.withDayOfMonth(i)))
            }
            dto.currentMonth = tempMonth

            // A timestamp of 0 falls back to the current time.
            dto.updatedAt = "个人数据仅联网时更新，上次更新：${DateTimeUtil.string(if (it.timestamp == 0L) System.currentTimeMillis() else it.timestamp, "yyyy.MM.dd HH:mm")}"
            dto
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Api.get().subscriber(object : ApiFinish2<PersonDataDto>() {
            override fun start() {
                showDialog()
            }

            override fun success(dto: PersonDataDto) {
                if (isActive()) mView.showPersonData(dto)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }

            override fun stop() {
                hideDialog()
            }
        }))
    }
}
