/*
 * Wraps the writing app's backend endpoints behind one class. Each method builds its request body
 * with exec.json, from alternating key/value arguments or from a map. Each method then either
 * returns a raw Retrofit Call, returns an Observable passed through one of exec's scheduler
 * transformers, or returns the result of exec.call straight away. File upload has two stages: the
 * backend first hands back an upload URL and headers for each file name, then each file is PUT to
 * that URL with a separate OkHttp client. Nothing is cached here except the sensitive-word list,
 * which goes through RxCache.
 */
package com.weldalin.mogu.mvp.model.api

import android.graphics.BitmapFactory

import com.sellarel.fdroid.config.FDConfig
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.google.gson.reflect.TypeToken
import com.weldalin.mogu.config.Const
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
import com.weldalin.mogu.data.dto.WriteSetupDto
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.data.type.PayType
import com.weldalin.mogu.data.type.ThirdAccountType
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.tool.util.Values
import com.zchu.rxcache.RxCache
import com.zchu.rxcache.data.CacheResult
import com.zchu.rxcache.stategy.CacheStrategy
import com.zchu.rxcache.stategy.IObservableStrategy

import io.reactivex.Observable

import java.io.File
import java.io.IOException

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call

import rxhttp.wrapper.utils.GsonUtil

/**
 * All transport concerns come from exec: the Retrofit instance, the JSON body builder, the
 * scheduler transformers and the synchronous call helper.
 */
class AppHttp(private val exec:Api) {

    /**
     * The service proxy is created once per AppHttp instance against a fixed base URL, so every
     * endpoint path declared in AppService resolves relative to it.
     */
    private val api: AppService = exec.getRetrofit("https://api.writing.example/").create(AppService::class.java)

    /** 检测新版本 */
    fun detectNewVersion(): NewVersionDto? = exec.call(api.detectNewVersion(
            body = exec.json("appType", "android", "appChannel", Const.getChannel(), "versionCode", 6004)))

    /** 合并接口 */
    fun getCombineData(): Call<Response<CombineConfigDto>> = api.getCombineData()

    /** 获取基础配置数据 */
    fun getAppConfig(): Observable<AppConfigDto> {
        // The Observable is only returned, not subscribed, so no request is sent until the caller
        // subscribes.
        return api.getAppConfig()
                .compose(exec.applySchedulersNew())
    }

    /** 获取广告配置数据 */
    fun getAdConfig(): Observable<List<AdColumnDto>> {
        // Uses the same transformer as getAppConfig; only the element type differs.
        return api.getAdConfig()
                .compose(exec.applySchedulersNew())
    }

    /** 发送验证码
     * @param type 验证码类别
     */
    fun sendAuthCode(type: AuthCodeType, area: String, phone: String): Observable<Optional<Void>> {
        // The Optional transformer is paired with a Void payload, so success is signalled without
        // a body value. The AuthCodeType object is handed to exec.json as is, so how it is written
        // into the JSON depends on that builder.
        return api.sendAuthCode(exec.json("type", type, "area", area, "phone", phone))
                .compose(exec.applySchedulersOptional())
    }

    /** 验证验证码
     * @param type 验证码类别
     */
    fun verifyAuthCode(type: String, code: String, phone: String): Observable<Optional<Void>> {
        // Unlike sendAuthCode, type is a plain String here and no area is sent.
        return api.verifyAuthCode(exec.json("type", type, "code", code, "phone", phone))
                .compose(exec.applySchedulersOptional())
    }

    /** 账号密码登录 */
    fun loginByPassword(account: String, password: String): Observable<LoginDto> {
        // All four login variants share api.login and differ only in the "type" field and its
        // companions: 1 account and password, 2 code and phone, 3 openId and platform, 4 key.
        return api.login(exec.json("type", 1, "account", account, "password", password))
                .compose(exec.applySchedulersNew())
    }

    /** 验证码登录 */
    fun loginByCode(mobileArea: MobileArea, code: String): Observable<LoginDto> {
        // Only mobileArea.phone is sent; the area part is not included in this body.
        return api.login(exec.json("type", 2, "code", code, "phone", mobileArea.phone))
                .compose(exec.applySchedulersNew())
    }

    /** 第三方登录 */
    fun loginByThird(@ThirdAccountType platform: Int, openId: String): Observable<LoginDto> {
        // platform is a plain Int that is only limited by the ThirdAccountType annotation, so the
        // value is sent unchanged.
        return api.login(exec.json("type", 3, "openId", openId, "platform", platform))
                .compose(exec.applySchedulersNew())
    }

    /** 一键登录 */
    fun loginByOneKey(key: String): Observable<LoginDto> {
        // Sends only the one-key token alongside type 4.
        return api.login(exec.json("type", 4, "key", key))
                .compose(exec.applySchedulersNew())
    }

    /** 注册 */
    fun register(type: Int, area: String, phone: String, nickname: String, password: String, batchId: String, gugu: String, invitationCode: String, platform: Int? = null, openId: String? = null, openName: String? = null, avatar: String? = null, gender: Int? = null): Observable<LoginDto> {
        // The nullable third-party fields default to null but are always passed as pairs. Whether
        // a null value is dropped or written as JSON null is decided by exec.json.
        return api.register(exec.json("type", type, "area", area, "phone", phone, "nickname", nickname, "password", password, "batchId", batchId, "gugu", gugu, "invitationCode", invitationCode, "platform", platform, "openId", openId, "openName", openName, "avatar", avatar, "gender", gender))
                .compose(exec.applySchedulersNew())
    }

    /** 榜单批次号获取相同批次用户信息 */
    fun getGuguBatch(batchId: String, phone: String): Observable<GuguBatchDto> {
        // Uses applySchedulers rather than the New variant used by the login calls.
        return api.getGuguBatch(exec.json("batchId", batchId, "phone", phone)).compose(exec.applySchedulers())
    }

    /** 内部账号密码登录 */
    fun loginByInternal(gugu: String, password: String): Observable<LoginDto> {
        // A separate endpoint from api.login, keyed by gugu instead of phone or account.
        return api.loginByInternal(exec.json("gugu", gugu, "password", password)).compose(exec.applySchedulersNew())
    }

    /** 退出登录 */
    fun logout(token: String) {
        // The request starts immediately with an empty subscribe and the method returns Unit, so
        // callers cannot observe success or failure of logout.
        api.logout(token, true, exec.json()).compose(exec.applySchedulersNewOptional()).subscribe()
    }

    /** 刷新token */
    fun refreshToken(token: String): Call<Response<LoginDto>> = api.refreshToken(token, true, exec.json())

    /** 向当前用户发送验证码 */
    fun sendUserAuthCode(type: AuthCodeType, area: String?=null, phone: String?=null): Observable<MobileDto> = api.sendUserAuthCode(exec.json("type", type, "area", area, "phone", phone)).compose(exec.applySchedulers())

    /** 验证当前用户的验证码 */
    fun verifyUserAuthCode(code: String): Observable<Optional<Void>> {
        // Carries only the code, because the server targets the current user rather than a phone
        // number.
        return api.verifyUserAuthCode(exec.json("code", code))
                .compose(exec.applySchedulersOptional())
    }

    /* ---------------------------- 个人 ---------------------------- */
    /** 获取个人信息 */
    fun getProfile(): Observable<ProfileDto> = api.getProfile(exec.json()).compose(exec.applySchedulersFixed())

    /** 获取个人信息(同步请求) */
    @Throws(Exception::class)
    fun getProfileSync(): ProfileDto = exec.call(api.getProfileSync(exec.json()))!!

    /** 修改个人资料 */
    fun editProfile(target: String, value: Any): Observable<Optional<Void>> {
        // The single target/value pair becomes a one-entry map, so each call edits exactly one
        // attribute. For example, editProfile("nickname", "A") sends {"nickname":"A"}.
        return api.editProfile(exec.json(mapOf(target to value))).compose(exec.applySchedulersNewOptional())
    }

    /** 修改个人资料(同步请求) */
    @Throws(Exception::class)
    fun editProfileBlock(target: String, value: Any) {
        // Builds the same body as editProfile but runs through exec.call and discards the result;
        // any failure surfaces as the declared exception.
        exec.call(api.editProfileSync(exec.json(mapOf(target to value))))
    }

    /** 换绑手机 */
    fun changePhone(phone: String, code: String): Observable<Optional<Void>> {
        // New phone and its verification code travel together in one request.
        return api.changePhone(exec.json("phone", phone, "code", code)).compose(exec.applySchedulersNewOptional())
    }

    /** 账号安全-设置密码 */
    fun changePassword(password: String): Observable<Optional<Void>> {
        // Uses applySchedulersOptional, while the neighbouring account calls use the NewOptional
        // variant.
        return api.changePassword(exec.json("password", password)).compose(exec.applySchedulersOptional())
    }

    /** 账号安全-验证密码 */
    fun verifyAccount(phone: String, password: String): Observable<Optional<Void>> {
        // Sends the phone with the password so the server can check the pair.
        return api.verifyAccount(exec.json("phone", phone, "password", password)).compose(exec.applySchedulersNewOptional())
    }

    /** 绑定第三方 */
    fun bindThirdAccount(@ThirdAccountType platform: Int, openId: String, nickname: String): Observable<Optional<Void>> {
        // nickname is the third-party display name that is stored with the binding.
        return api.bindThirdAccount(exec.json("platform", platform, "openId", openId, "nickname", nickname)).compose(exec.applySchedulersNewOptional())
    }

    /** 获取云端写作设置 */
    fun loadWriteSetup(): String = exec.call(api.loadWriteSetup(exec.json()))

    /** 保存写作设置到云端 */
    @Throws(Exception::class)
    fun saveWriteSetup(dto: WriteSetupDto) {
        // The setup is serialized to a JSON string first, so "data" is a string nested inside the
        // outer body rather than an object. userId is read from Master at call time.
        exec.call(api.saveWriteSetup(exec.json("data", GsonUtil.toJson(dto), "userId", Master.userId())))
    }

    /* ---------------------------- 写作 ---------------------------- */

    /** 获取字体列表 */
    fun getWriteFont(free: Boolean): Observable<List<WriteFontDto>> {
        // The free flag is forwarded as a boolean to select which font list the server returns.
        return api.getWriteFontList(exec.json("free", free))
                .compose(exec.applySchedulersNew())
    }

    /** 获取背景图片列表 */
    fun getWriteBackground(): Observable<List<WriteBackgroundDto>> {
        // Takes an empty body and uses the plain applySchedulers transformer.
        return api.getWriteBackgroundList(exec.json())
                .compose(exec.applySchedulers())
    }

    /** 获取所有随机取名词库 */
    fun getRandomNamedLexicon(): RandomNamedDto = exec.call(api.getRandomNamedLexicon())!!

    /** 获取所有敏感词（先取缓存，再请求远端） */
    fun getSensitiveLexiconList(): Observable<CacheResult<List<SensitiveLexiconDto>>> {
        // The scheduler transformer runs before the cache transformer. The fixed cache key means
        // every call shares one cached entry, and the TypeToken supplies the generic List type
        // needed to rebuild cached data.
        return api.getSensitiveLexiconList(exec.json())
                .compose(exec.applySchedulersNew())
                .compose(RxCache.getDefault().transformObservable("getSensitiveLexiconList", object : TypeToken<List<SensitiveLexiconDto>>() {}.type, CacheStrategy.cacheAndRemote() as IObservableStrategy))
    }

    /** 获取配图 */
    fun getChapterLink(title: String, content: String): ChapterLinkDto = exec.call(api.getChapterLink(exec.json("title", title, "content", content)))

    /** 获取配图所有风格 */
    fun getChapterStyle(): Observable<List<ChapterImageStyleDto>> = api.getChapterStyle(exec.json()).compose(exec.applySchedulers())

    /* ---------------------------- 通知 ---------------------------- */

    /** 获取消息数量 */
    @Throws(Exception::class)
    fun getMessageCount(): MessageCountDto = exec.call(api.getMessageCount(exec.json()))!!

    /** 获取系统消息列表 */
    fun getSystemNotice(lastId: String, size: Int): Observable<List<SystemNoticeDto>> = api.getSystemNotice(exec.json("size", size, "lastId", lastId)).compose(exec.applySchedulers())

    /** 获取系统消息详情 */
    fun getSystemNoticeDetail(noticeId:String): Observable<SystemNoticeDetailDto> = api.getSystemNoticeDetail(exec.json("id", noticeId)).compose(exec.applySchedulers())

    /** 获取兑换列表 */
    fun getExchangeList(goodsId: String): List<ExchangeDto> = exec.call(api.getExchangeList(exec.json("goodsId", goodsId)))

    /** 余额兑换 */
    fun exchangeMd(goodsId: String, count: Int): Observable<ExchangeResultDto> = api.exchangeMd(exec.json("goodsId", goodsId, "total", count)).compose(exec.applySchedulersNew())

    /** 邀请兑换 */
    fun exchangeInvite(goodsId: String): Observable<ExchangeResultDto> = api.exchangeInvite(exec.json("goodsId", goodsId)).compose(exec.applySchedulersNew())

    /** 充值下单 */
    @Throws(Exception::class)
    fun orderPay(@PayType payType: Int, goodsId: String): OrderPayDto {
        // Maps the PayType integer to the string the backend expects. Any value other than 1 or 2
        // sends an empty payType.
        val payTypeString = when (payType) {
            1 -> "android_wechat"
            2 -> "android_alipay"
            else -> ""
        }
        // The !! turns a null result from exec.call into a NullPointerException, which the
        // @Throws(Exception) declaration covers.
        return exec.call(api.orderPay(exec.json("goodsId", goodsId, "payType", payTypeString)))!!
    }

    /* ---------------------------- 设备 ---------------------------- */
    /** 设备列表 */
    fun getLoginDevice(): Observable<DeviceManageDto> = api.getLoginDevice(exec.json()).compose(exec.applySchedulers())

    /** 设备验证开关 */
    fun toggleVerifyDevice(isVerify: Boolean): Observable<Optional<Void>> = api.toggleVerifyDevice(exec.json("isVerify", Values.flag(isVerify))).compose(exec.applySchedulersOptional())

    /** 设置为主设备 */
    fun setMasterDevice(deviceId: String): Observable<Optional<Void>> = api.setMasterDevice(exec.json("deviceId", deviceId)).compose(exec.applySchedulersOptional())

    /** 设置设备昵称 */
    fun setDeviceName(deviceId: String, name: String): Observable<Optional<Void>> = api.setDeviceName(exec.json("deviceId", deviceId, "name", name)).compose(exec.applySchedulersOptional())

    /** 删除设备 */
    fun deleteLoginDevice(deviceId: String): Observable<Optional<Void>> = api.deleteLoginDevice(exec.json("deviceId", deviceId)).compose(exec.applySchedulersOptional())

    /* ---------------------------- 公用 ---------------------------- */
    /** 任务完成上报接口 */
    @Throws(Exception::class)
    fun taskCompleteReport(type: String, param: Map<String, Any?>? = null) {
        // A null param becomes the literal "{}", so "param" is always a JSON object string. For
        // example, mapOf("id" to 3) becomes {"id":3} as a string.
        val paramString = if (param == null) "{}" else GsonUtil.toJson(param)
        exec.call(api.taskCompleteReport(exec.json("type", type, "param", paramString)))
    }

    /** 注销账号 */
    @Throws(Exception::class)
    fun logoff(reason: String) {
        // The reason string is the only field sent; any returned value is discarded.
        exec.call(api.logoff(exec.json("reason", reason)))
    }

    /** 上传文件 */
    @Throws(IOException::class)
    fun uploadFile(type: Int, action: Int, file: File): String {
        // Delegates to the array overload and takes its first entry. first() throws
        // NoSuchElementException if that overload returns an empty array.
        return uploadFile(type, action, arrayOf(file)).first()
    }

    /** 联系我们 */
    fun getContactUs(): Observable<List<ContactUsDto>> = api.getContactUs(exec.json()).compose(exec.applySchedulers())

    /**
     * 上传文件
     */
    @Throws(IOException::class)
    fun uploadFile(type: Int, action: Int, files: Array<File>): Array<String> {
        // An empty input returns an empty array before any network call is made.
        if (files.isNullOrEmpty()) {
            return arrayOf()
        }

        // 按文件名索引待上传文件
        val keys = LinkedHashMap<String, File>()
        // A LinkedHashMap keeps input order for the joined names. Files sharing a name collapse to
        // the last one, so two different a.jpg files yield a single entry.
        for (f in files) {
            // The keys are later joined with ";", so files a.jpg and b.txt announce "a.jpg;b.txt".
            keys[f.name] = f
        }

        // 获取上传地址
        val fileList: List<UploadFileDto> = exec.call(
                api.uploadFile(exec.json("type", type,
                        "action", action,
                        "files", keys.keys.joinToString(";"))))

        // 根据上传类型进行匹配
        val contentType = when (type) {
            // Type 1 is the only image type; the same check later decides whether dimensions are
            // appended to the URL.
            1 -> "image/jpeg"
            2 -> "text/plain"
            3 -> "text/plain"
            // Types 2 and 3 and any unknown type fall back to text/plain; only type 4 is sent as
            // zip.
            4 -> "application/zip"
            else -> "text/plain"
        }

        // 执行上传
        val client = OkHttpClient.Builder()
                .followRedirects(false)
                .connectTimeout(FDConfig.CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(FDConfig.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(FDConfig.READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .cache(null as Cache?)
                .build()
        // The client above is built on every call, with redirects, connection retries and caching
        // turned off and timeouts taken from FDConfig. The loop walks the server's list, so the
        // result length and order follow fileList rather than the input array.
        val urlVector = ArrayList<String>()
        for (file in fileList) {
            val builder = Request.Builder()
            // Server-supplied headers are applied with header(), which replaces any earlier value
            // of the same name.
            for ((key, value) in file.uploadHeaders){
                builder.header(key, value)
            }
            // Each entry is matched back to its local file by name; the !! throws if the server
            // returns a name that was not sent.
            val uploadFile = keys[file.file]!!
            // execute() blocks, and the raw file bytes are sent as a PUT body with the chosen
            // content type; an IOException propagates to the caller.
            val response = client.newCall(builder.url(file.uploadUrl)
                    .put(uploadFile.asRequestBody(contentType.toMediaType()))
                    .build()).execute()
            // Only a 2xx status counts as success here.
            if (response.isSuccessful) {
                if (type == 1) { // 图片返回宽高
                    val options = BitmapFactory.Options()
                    // Bounds-only decoding reads the image size without allocating pixels. If the
                    // file cannot be decoded, outWidth and outHeight are left at -1.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(uploadFile.absolutePath, options)
                    val width = options.outWidth
                    val height = options.outHeight
                    val size = uploadFile.length()
                    // For example, an 800x600 image of 120000 bytes yields
                    // url?w=800&h=600&size=120000.
                    val parameters = "w=$width&h=$height&size=$size"
                    urlVector.add(file.url + "?" + parameters)
                } else { // 其他类型文件返回链接
                    urlVector.add(file.url)
                }
            } else {
                // A failed upload still takes its slot as an empty string, so positions stay
                // aligned with fileList.
                urlVector.add("")
            }
            // Closing releases the connection, since the response body is never read.
            response.close()
        }
        // The list is converted to an array of the same length as fileList.
        return urlVector.toTypedArray()
    }
}
