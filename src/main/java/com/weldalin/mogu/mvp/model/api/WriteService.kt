/*
 * Declares the Retrofit POST endpoints that WriteHttp calls, each taking a RequestBody. Sync
 * endpoints come in pairs: a JSON variant answering Response<String>, and a Pb variant answering
 * the raw ResponseBody. Both add a SkipToken header. History and statistics lists return RxJava
 * Observables, which need an RxJava call adapter on the Retrofit instance, while the rest return
 * Call for blocking execution.
 */
package com.weldalin.mogu.mvp.model.api

import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.data.dto.Response
import com.weldalin.mogu.data.dto.TextCorrectDto
import com.weldalin.mogu.data.dto.TodayWriteDataDto
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.data.dto.WriteRankDto
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface WriteService {
    /**
     * The Kotlin default lets WriteHttp omit skip, so Retrofit sends "SkipToken: true"; passing
     * false would send "SkipToken: false".
     */
    @POST("write/sync/checkout")
    fun checkout(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<Response<String>>
    /**
     * Returning ResponseBody bypasses the converter, so decoding the protobuf bytes is left to the
     * caller.
     */
    @POST("write/sync/checkoutPb")
    fun checkoutPb(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<ResponseBody>

    @POST("write/sync/download")
    fun download(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<Response<String>>
    @POST("write/sync/downloadPb")
    fun downloadPb(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<ResponseBody>

    /**
     * 将本地的修改上传到服务器。
     */
    @POST("write/sync/upload")
    fun upload(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<Response<String>>
    @POST("write/sync/uploadPb")
    fun uploadPb(@Body requestBody: RequestBody, @Header("SkipToken") skip: Boolean = true): Call<ResponseBody>

    /**
     * 文章编辑
     */
    @POST("write/transfer/v1/documentFilling")
    fun writeCorrect(@Body requestBody: RequestBody): Call<Response<Void>>

    /**
     * 获取章节历史记录。
     */
    @POST("write/chapterHistory/v1/list")
    fun getChapterHistory(@Body requestBody: RequestBody): Observable<Response<List<ChapterHistoryDto>>>

    /**
     * 输入类型上报
     */
    @POST("write/statistics/v1/reported")
    fun reportWriteTyped(@Body requestBody: RequestBody): Call<Response<Void>>

    /**
     * 获取今日字数
     */
    @POST("write/statistics/v1/getCodeSign")
    fun getTodayWriteData(@Body requestBody: RequestBody): Observable<Response<TodayWriteDataDto>>

    /**
     * 日历
     */
    @POST("write/statistics/v1/codeCalendar")
    fun getWriteCalendar(@Body requestBody: RequestBody): Call<Response<List<WriteDayDto>>>

    /**
     * 统计
     */
    @POST("write/statistics/v1/getPersonalCodingDate")
    fun getPersonData(@Body requestBody: RequestBody):Observable<Response<PersonDataDto>>


    /**
     * 获取排行数据
     */
    @POST("write/statistics/v1/rankList")
    fun getWriteRank(@Body requestBody: RequestBody): Observable<Response<List<WriteRankDto>>>

    /**
     * 纠错
     */
    @POST("api/kda/v1/errorCorrection")
    fun textCorrect(@Body requestBody: RequestBody): Call<Response<TextCorrectDto>>

    @POST
    fun textCorrect(@Url url: String, @Body requestBody: RequestBody): Call<TextCorrectDto.Pitaya>
}
