/*
 * Declares the app's HTTP API as a Retrofit interface; every endpoint is a POST, and almost all of
 * them take a RequestBody. The response payload is always wrapped in Response<T>, with Void where
 * no data is expected. Methods that return Observable are meant for RxJava chains. Methods that
 * return Call can run with execute() or enqueue(). The findUserInfo and modifyUserInfo paths are
 * declared twice, once for each of these return styles. The Token and SkipToken headers are set
 * explicitly for refreshToken and logout. Config, ad, combine and version methods default
 * SkipToken to true.
 */
package com.weldalin.mogu.mvp.model.api

import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.data.dto.AppConfigDto
import com.weldalin.mogu.data.dto.ChapterImageStyleDto
import com.weldalin.mogu.data.dto.ChapterLinkDto
import com.weldalin.mogu.data.dto.CombineConfigDto
import com.weldalin.mogu.data.dto.ContactUsDto
import com.weldalin.mogu.data.dto.DeviceManageDto
import com.weldalin.mogu.data.dto.ExchangeDto
import com.weldalin.mogu.data.dto.ExchangeResultDto
import com.weldalin.mogu.data.dto.GuguBatchDto
import com.weldalin.mogu.data.dto.LoginDto
import com.weldalin.mogu.data.dto.MessageCountDto
import com.weldalin.mogu.data.dto.MobileDto
import com.weldalin.mogu.data.dto.NewVersionDto
import com.weldalin.mogu.data.dto.OrderPayDto
import com.weldalin.mogu.data.dto.ProfileDto
import com.weldalin.mogu.data.dto.RandomNamedDto
import com.weldalin.mogu.data.dto.Response
import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.data.dto.SystemNoticeDetailDto
import com.weldalin.mogu.data.dto.SystemNoticeDto
import com.weldalin.mogu.data.dto.UploadFileDto
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.data.dto.WriteFontDto

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The endpoint paths have no leading slash, so Retrofit resolves them against the path of the base
 * URL it was built with. Retrofit turns Boolean header arguments into the text true or false. A
 * Kotlin caller that leaves out a SkipToken argument therefore sends true. getRandomNamedLexicon
 * declares no parameters, so its request carries no body argument.
 */
interface AppService {

    /**
     * <p> 发送帐号授权码
     *
     * */
    @POST("api/auth/v1/sendCode")
    fun sendAuthCode(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 发送帐号授权码
     *
     * */
    @POST("api/smsManager/v1/sendCode")
    fun sendUserAuthCode(@Body body: RequestBody): Observable<Response<MobileDto>>

    /**
     * <p> 验证新的授权码
     *
     * */
    @POST("api/auth/v1/verifyCode")
    fun verifyAuthCode(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 验证帐号
     *
     * */
    @POST("api/user/v1/verify")
    fun verifyAccount(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 验证新的授权码
     *
     * */
    @POST("api/smsManager/v1/validateCode")
    fun verifyUserAuthCode(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 用户登录
     *
     * */
    @POST("api/auth/v1/login")
    fun login(@Body body: RequestBody): Observable<Response<LoginDto>>

    /**
     * <p> 用户内部登录
     *
     * */
    @POST("api/auth/v1/innerLogin")
    fun loginByInternal(@Body body: RequestBody): Observable<Response<LoginDto>>

    /**
     * <p> 第三方绑定
     *
     * */
    @POST("api/user/v2/modifyOtherAccount")
    fun bindThirdAccount(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 用户注册
     *
     * */
    @POST("api/auth/v2/registration")
    fun register(@Body body: RequestBody): Observable<Response<LoginDto>>

    /**
     * <p> 用户刷新令牌
     *
     * */
    @POST("api/auth/v1/refreshToken")
    fun refreshToken(
            @Header("Token") token: String,
            @Header("SkipToken") skipToken: Boolean,
            @Body body: RequestBody,
    ) : Call<Response<LoginDto>>

    /**
     * <p> 用户登出
     *
     * */
    @POST("api/auth/v1/logout")
    fun logout(@Header("Token") token: String,
               @Header("SkipToken") skipToken: Boolean,
               @Body body: RequestBody,
    ) : Observable<Response<Void>>

    /**
     * <p> 注销账号
     *
     * */
    @POST("api/auth/v1/destroyAccount")
    fun logoff(@Body body: RequestBody): Call<Response<Void>>

    /**
     * <p> 设置设备
     *
     * */
    @POST("api/devices/v1/modifyDeviceName")
    fun setDeviceName(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 切换设备验证开关
     *
     * */
    @POST("api/devices/v1/convertDeviceVerify")
    fun toggleVerifyDevice(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 设置主力设备
     *
     * */
    @POST("api/devices/v1/convertDeviceMaster")
    fun setMasterDevice(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 获取个人详情
     *
     * */
    @POST("api/user/v1/findUserInfo")
    fun getProfileSync(@Body body: RequestBody): Call<Response<ProfileDto>>

    /**
     * <p> 获取个人详情
     *
     * */
    @POST("api/user/v1/findUserInfo")
    fun getProfile(@Body body: RequestBody): Observable<Response<ProfileDto>>

    /**
     * <p> 更新个人资料
     *
     * */
    @POST("api/user/v1/modifyUserInfo")
    fun editProfile(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 更新个人资料
     *
     * */
    @POST("api/user/v1/modifyUserInfo")
    fun editProfileSync(@Body body: RequestBody): Call<Response<Void>>

    /**
     * <p> 获取登录设备列表
     *
     * */
    @POST("api/devices/v1/findList")
    fun getLoginDevice(@Body body: RequestBody): Observable<Response<DeviceManageDto>>

    /**
     * <p> 删除登录设备信息
     *
     * */
    @POST("api/devices/v1/deleteDeviceInfo")
    fun deleteLoginDevice(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 获取APP配置
     *
     * */
    @POST("api/preposition/v1/default")
    fun getAppConfig(@Header("SkipToken") skipToken: Boolean = true): Observable<Response<AppConfigDto>>

    /**
     * <p> 获取广告配置
     *
     * */
    @POST("api/preposition/v1/advert")
    fun getAdConfig(@Header("SkipToken") skipToken: Boolean = true): Observable<Response<List<AdColumnDto>>>

    /**
     * <p> Combine 配置
     *
     * */
    @POST("api/preposition/v1/combine")
    fun getCombineData(@Header("SkipToken") skipToken: Boolean = true): Call<Response<CombineConfigDto>>

    /**
     * <p> 上传文件
     *
     * */
    @POST("api/fileManager/v1/grantAuthorization")
    fun uploadFile(@Body body: RequestBody): Call<Response<List<UploadFileDto>>>

    /**
     * <p> 任务完成报告
     *
     * */
    @POST("api/task/v1/completeTask")
    fun taskCompleteReport(@Body body: RequestBody): Call<Response<Void>>

    /**
     * <p> 修改密码
     *
     * */
    @POST("api/user/v1/modifyPwd")
    fun changePassword(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 修改手机号
     *
     * */
    @POST("api/user/v1/modifyMobile")
    fun changePhone(@Body body: RequestBody): Observable<Response<Void>>

    /**
     * <p> 新版本 检测
     *
     * */
    @POST("api/version/v1/getNewClient")
    fun detectNewVersion(
            @Header("SkipToken") skipToken: Boolean = true,
            @Body body: RequestBody
    ): Call<Response<NewVersionDto?>>


    /**
     * <p> 获取写作设置
     *
     * */
    @POST("write/make/v1/findSetting")
    fun loadWriteSetup(@Body body: RequestBody): Call<Response<String>>

    /**
     * <p> 保存写作设置
     *
     * */
    @POST("write/make/v1/saveSetting")
    fun saveWriteSetup(@Body body: RequestBody): Call<Response<Void>>

    /**
     * <p> 获取敏感词库
     */
    @POST("api/integralGoods/v1/wordStock")
    fun getSensitiveLexiconList(@Body body: RequestBody): Observable<Response<List<SensitiveLexiconDto>>>

    /**
     * <p> 检测排队
     *
     */
    @POST("api/auth/v1/survivalAccount")
    fun getGuguBatch(@Body body: RequestBody): Observable<Response<GuguBatchDto>>


    /**
     * <p> 获取字体列表
     *
     */
    @POST("api/integralGoods/v1/fontList")
    fun getWriteFontList(@Body body: RequestBody): Observable<Response<List<WriteFontDto>>>


    /**
     * <p> 获取背景纹理列表
     *
     */
    @POST("api/integralGoods/v1/backImageList")
    fun getWriteBackgroundList(@Body body: RequestBody): Observable<Response<List<WriteBackgroundDto>>>

    /**
     * <p> 随机名字库
     *
     */
    @POST("api/dictData/v1/findRandomName")
    fun getRandomNamedLexicon(): Call<Response<RandomNamedDto?>>

    /**
     * <p> 系统通知列表
     *
     */
    @POST("api/notify/v1/sys")
    fun getSystemNotice(@Body body: RequestBody): Observable<Response<List<SystemNoticeDto>>>


    /**
     * <p> 通知详情
     *
     */
    @POST("api/notify/v1/findNotifyDetail")
    fun getSystemNoticeDetail(@Body body: RequestBody): Observable<Response<SystemNoticeDetailDto>>

    /**
     * <p> 联系我们
     *
     */
    @POST("api/dictData/v1/contactUs")
    fun getContactUs(@Body body: RequestBody): Observable<Response<List<ContactUsDto>>>

    /**
     * <p> 兑换列表
     *
     */
    @POST("api/integralGoods/v1/hadList")
    fun getExchangeList(@Body body: RequestBody): Call<Response<List<ExchangeDto>>>


    /**
     * <p> 获取未读消息数量
     *
     */
    @POST("api/notify/v1/unReader")
    fun getMessageCount(@Body body: RequestBody): Call<Response<MessageCountDto?>>

    /**
     * <p> 获取章节样式
     *
     */
    @POST("api/integralGoods/v1/findChapterStyle")
    fun getChapterStyle(@Body body: RequestBody): Observable<Response<List<ChapterImageStyleDto>>>


    /**
     * <p> 订单支付
     *
     */
    @POST("api/payment/v1/pay")
    fun orderPay(@Body body: RequestBody): Call<Response<OrderPayDto?>>


    /**
     * <p> 积分商品兑换
     *
     */
    @POST("api/integralGoods/v1/exchange")
    fun exchangeMd(@Body body: RequestBody): Observable<Response<ExchangeResultDto>>

    /**
     * <p> Invite 兑换
     *
     */
    @POST("api/invitation/v1/exchange")
    fun exchangeInvite(@Body body: RequestBody): Observable<Response<ExchangeResultDto>>

    /**
     * <p> 分片章节链接
     *
     */
    @POST("api/sharding/v1/chapterLink")
    fun getChapterLink(@Body body: RequestBody): Call<Response<ChapterLinkDto>>

}
