/*
 * Exposes the writing-sync, statistics and text-correction endpoints of WriteService as plain
 * methods. Each method builds a request body: JSON from exec.json, a text/plain string, or an
 * octet-stream byte array. Blocking methods pass the Call to exec.call or exec.callSource and cast
 * or null-check the result. Observable methods chain exec's scheduler transformer and, for some,
 * an RxCache transformer.
 */
package com.weldalin.mogu.mvp.model.api

import com.google.gson.reflect.TypeToken
import com.weldalin.mogu.data.doo.WriteTypedReportDto
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.data.dto.TextCorrectDto
import com.weldalin.mogu.data.dto.TodayWriteDataDto
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.data.dto.WriteRankDto
import com.zchu.rxcache.RxCache
import com.zchu.rxcache.data.CacheResult
import com.zchu.rxcache.stategy.CacheStrategy
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class WriteHttp(private val exec: Api) {
    /**
     * The proxy is created once per WriteHttp and shared by every method, and relative paths in
     * WriteService resolve against this base URL.
     */
    private val api = exec.getRetrofit("https://goapi.example/").create(WriteService::class.java)

    /**
     * 从服务器检出文件。JSON数据。
     */
    fun checkout(json: String) = exec.call(api.checkout(json.toRequestBody("text/plain".toMediaType()))) as String

    /**
     * 下载文件章节内容。JSON数据。
     */
    fun download(json: String) = exec.call(api.download(json.toRequestBody("text/plain".toMediaType()))) as String

    /**
     * 上传更新的文件和章节。JSON数据。
     */
    fun upload(json: String) = exec.call(api.upload(json.toRequestBody("text/plain".toMediaType()))) as String

    /**
     * 从服务器检出文件。ProtoBuf数据。
     */
    fun checkout(protoBuf: ByteArray) = exec.callSource(api.checkoutPb(protoBuf.toRequestBody("application/octet-stream".toMediaType())))!!

    /**
     * 下载文件章节内容。ProtoBuf数据。
     */
    fun download(protoBuf: ByteArray) = exec.callSource(api.downloadPb(protoBuf.toRequestBody("application/octet-stream".toMediaType())))!!

    /**
     * 上传更新的文件和章节。ProtoBuf数据。
     */
    fun upload(protoBuf: ByteArray) = exec.callSource(api.uploadPb(protoBuf.toRequestBody("application/octet-stream".toMediaType())))!!

    /**
     * 获取章节记录。通过[pageNo]来翻页。
     */
    fun getChapterHistory(chapterSid: String, pageNo: Int): Observable<CacheResult<List<ChapterHistoryDto>>> {
        // The cache key carries the chapter sid, so sid "a1" is stored under
        // "getChapterHistory_a1". The TypeToken gives RxCache the generic list type that erasure
        // would otherwise lose.
        return api.getChapterHistory(exec.json("sid", chapterSid, "pageNo", pageNo))
                .compose(exec.applySchedulers())
                .compose(RxCache.getDefault().transformObservable("getChapterHistory_$chapterSid", object : TypeToken<List<ChapterHistoryDto>>(){}.type, CacheStrategy.onlyRemote()))
    }

    /**
     * 输入类型上报
     */
    fun reportWriteTyped(dtos: Collection<WriteTypedReportDto>) {
        // The value from exec.call is dropped, so callers get nothing back, and the collection is
        // sent under the "data" key.
        exec.call(api.reportWriteTyped(exec.json("data", dtos)))
    }

    /**
     * 获取今日字数
     */
    fun getTodayWriteData(): Observable<CacheResult<TodayWriteDataDto>> {
        // With cacheAndRemoteSync a subscriber can get a cached value before the server's answer,
        // both wrapped in CacheResult. doOnNext then blocks the delivering thread for 100 ms per
        // item.
        return api.getTodayWriteData(exec.json())
                .compose(exec.applySchedulersNew())
                .compose(RxCache.getDefault().transformObservable("getTodayWriteData", object : TypeToken<TodayWriteDataDto>(){}.type, CacheStrategy.cacheAndRemoteSync()))
                .doOnNext { Thread.sleep(100) }
    }

    /**
     * 日历
     */
    fun getWriteCalendar(beginDate: Long, endDate: Long): List<WriteDayDto> {
        // Because of erasure the cast checks only List, so a wrong element type shows up later,
        // when an element is read.
        return exec.call(api.getWriteCalendar(exec.json("beginDate", beginDate, "endDate", endDate))) as List<WriteDayDto>
    }

    /**
     * Same pipeline as getTodayWriteData, cached under the key "getPersonData".
     */
    fun getPersonData() : Observable<CacheResult<PersonDataDto>> {
        return api.getPersonData(exec.json())
                .compose(exec.applySchedulersNew())
                .compose(RxCache.getDefault().transformObservable("getPersonData",object : TypeToken<PersonDataDto>(){}.type,CacheStrategy.cacheAndRemoteSync()))
                .doOnNext() { Thread.sleep(100) }
    }

    fun getWriteRank(rankType: String): Observable<List<WriteRankDto>> {
        // The service returns Response<List<WriteRankDto>>, so for this to compile
        // exec.applySchedulers must map the wrapped response to the bare list. No cache layer is
        // added, so each subscription goes to the server.
        return api.getWriteRank(exec.json("rankType", rankType)).compose(exec.applySchedulers())
    }

    fun textCorrect(text: String): TextCorrectDto {
        // The cast throws ClassCastException if exec.call yields anything other than
        // TextCorrectDto.
        return exec.call(api.textCorrect(exec.json("text", text))) as TextCorrectDto
    }

    fun textCorrect2(text: String): TextCorrectDto {
        // This uses the @Url overload, whose declared response is TextCorrectDto.Pitaya, so the
        // cast succeeds only if exec.call hands back a TextCorrectDto.
        return exec.call(api.textCorrect("https://api.mypitaya.com/openapi/correct?appkey=YOUR_APP_KEY", exec.json("text",text))) as TextCorrectDto
    }
}
