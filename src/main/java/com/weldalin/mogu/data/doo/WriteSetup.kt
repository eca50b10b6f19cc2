/*
 * Keeps the user's editor and writing preferences in one shared settings object, first parsed from
 * the profile's cached JSON and falling back to defaults if parsing fails. Each update method
 * changes a field of that object and calls save, which waits five seconds, uploads the object to
 * the server and then caches its JSON in the profile. load waits three seconds, replaces the whole
 * object with the server's copy, and then checks redeemed fonts and backgrounds against the
 * server's exchange list. A redeemed font or background is stored as the space-separated string
 * "@id usageLimit expireAt path", which the getters split by position and the use methods apply to
 * views.
 */
package com.weldalin.mogu.data.doo

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.ActivityPageManager
import com.weldalin.mogu.data.dto.ExchangeDto
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.data.dto.WriteSetupDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.DrawableKit
import java.io.File
import java.util.concurrent.TimeUnit

object WriteSetup {
    private const val TAG = "SaveWriteSetup"

    /**
     * The !! turns a null parse result into an exception, so both a missing cache and unparsable
     * JSON end up as a default WriteSetupDto.
     */
    var setup: WriteSetupDto = try {
        GsonKit.gson.fromJson(Master.self().writeSetupJson, WriteSetupDto::class.java)!!
    } catch (e: Exception) {
        WriteSetupDto()
    }

    /**
     * 刷新写作设置，延时从服务端加载
     */
    fun load() {
        // The server copy replaces setup before the redeemed-item checks run, so those checks read
        // the font and background strings that the server returned.
        ScheduleTask.schedule("WriteSetupLoad", 3L, TimeUnit.SECONDS) {
            val dto = Api.app().loadWriteSetup()
            setup = GsonKit.gson.fromJson(dto, WriteSetupDto::class.java)

            // 兑换查询
            val expiredRadio = StringBuilder()
            val editTextFontId = getEditTextFontId()
            val editTextFontExpireAt = getEditTextFontExpireAt()
            val exchanges = StringBuilder()
            // Only items with a positive expiry are sent to the server, so items stored with
            // expireAt 0 are not checked here. For example, "@12 -1 5000 /f.ttf" adds "12;".
            if (editTextFontId != "" && editTextFontExpireAt > 0) {
                exchanges.append(editTextFontId).append(';')
            }
            val editBackgroundId = getEditBackgroundId()
            val editBackgroundExpireAt = getEditBackgroundExpireAt()
            if (editBackgroundId != "" && editBackgroundExpireAt > 0) {
                exchanges.append(editBackgroundId).append(';')
            }
            if (exchanges.isNotEmpty()) {
                var texFont: ExchangeDto? = null
                var background: ExchangeDto? = null
                // Drops the trailing ';', so font 12 and background 7 give the request "12;7".
                val exchangeList = Api.app().getExchangeList(exchanges.substring(0, exchanges.length - 1))
                for (exchange in exchangeList) {
                    // Because of the else-if, an entry whose id matches both the font and the
                    // background is assigned to the font only.
                    if (exchange.id == editTextFontId) {
                        texFont = exchange
                    } else if (exchange.id == editBackgroundId) {
                        background = exchange
                    }
                }

                // 字体兑换到期
                if (editTextFontId != "") {
                    if (texFont == null) { // 未查询到，即已经到期或不存在退回到默认
                        expiredRadio.append("字体、")
                        // With no arguments this stores an empty string, which means the plain or
                        // bold default font.
                        setEditTextFont()
                    } else if (texFont.expireAt == null || texFont.expireAt.toString() != editTextFontExpireAt.toString()) {
                        // 更新到期时间
                        val oldJson = editTextFont
                        // Splices the new expiry into the stored string by text replacement. For
                        // example, "@12 -1 5000 /f.ttf" with a server expiry of 9000 becomes "@12
                        // -1 9000 /f.ttf".
                        val newJson = oldJson.replace(editTextFontExpireAt.toString(), texFont.expireAt!!.toString())
                        updateEditTextFont(newJson)
                    }
                }

                // 背景兑换到期
                if (editBackgroundId != "") {
                    if (background == null) { // 未查询到，即已经到期或不存在退回到默认
                        expiredRadio.append("背景、")
                        // useBackground maps "#FFFFFF" to the skin's own background color.
                        setEditBackgroundColor("#FFFFFF")
                    } else if (background.expireAt == null || background.expireAt.toString() != editBackgroundExpireAt.toString()) {
                        // 更新到期时间
                        val oldJson = editBackground
                        val newJson = oldJson.replace(editBackgroundExpireAt.toString(), background.expireAt!!.toString())
                        updateEditBackground(newJson)
                    }
                }
                // 提示
                if (expiredRadio.isNotEmpty()) {
                    // Drops the trailing "、", so "字体、背景、" becomes "字体、背景".
                    val tips = expiredRadio.substring(0, expiredRadio.length - 1)
                    // If no activity is current, the notice is not shown, but the resets made
                    // above still stand.
                    val topActivity = ActivityPageManager.getInstance().currentActivity()
                    if (topActivity != null) {
                        PromptDialog.newInstance("兑换已到期", "您使用的${tips}已到期")
                            .show(topActivity.supportFragmentManager)
                    }
                }
            }

            // 缓存起来（包括兑换后的到期的缓存）
            Master.changeProfile({
                // Caches the loaded setup together with any expiry updates or resets made above.
                // Those updates also called save, so an upload is scheduled as well.
                it.writeSetupJson = GsonKit.gson.toJson(setup)
            }, notify = false)
        }
    }

    /** 延时异步保存 */
    fun save() {
        // The task reads setup when it runs, not when save was called. The profile cache is
        // written only after the upload returns without throwing. A failure is only logged.
        ScheduleTask.schedule("SaveWriteSetup", 5L, TimeUnit.SECONDS) {
            try {
                Api.app().saveWriteSetup(setup)
                Master.changeProfile({
                    it.writeSetupJson = GsonKit.gson.toJson(setup)
                }, notify = false)
            } catch (e: Exception) {
                XLog.tag(TAG).e(e)
            }
        }
    }

    /**
     * 字数显示
     */
    fun updateFunWordsDisplay(funWordsDisplay: Boolean) {
        setup.funWordsDisplay = funWordsDisplay
        save()
    }

    fun updateFunShareDisplay(funShareDisplay: Boolean) {
        // This per-user flag marks that the user has chosen a value. The funShareDisplay getter
        // uses it to decide between the user's value and the app config.
        AppCache.putBoolean("funShareDisplay_${Master.userId()}", true)
        setup.funShareDisplay = funShareDisplay
        save()
    }
    val funWordsDisplay: Boolean get() {
        return setup.funWordsDisplay
    }
    val funShareDisplay: Boolean get() {
        // Once the user has set the option, it wins over the server's default.
        return if (AppCache.getBoolean("funShareDisplay_${Master.userId()}", false)) setup.funShareDisplay else AppConfigUtil.writeShareChapter
    }
    /**
     * 快捷输入
     */
    fun updateFunQuickInput(funQuickInput: Boolean) {
        setup.funQuickInput = funQuickInput
        save()
    }
    val funQuickInput: Boolean get() = setup.funQuickInput

    /**
     * 写作符号
     */
    fun updateFunWriteSymbol(funWriteSymbol: Boolean) {
        setup.funWriteSymbol = funWriteSymbol
        save()
    }
    val funWriteSymbol: Boolean get() {
        return setup.funWriteSymbol
    }

    /**
     * 自动旋转
     */
    fun updateFunAutoRotate(funAutoRotate: Boolean) {
        setup.funAutoRotate = funAutoRotate
        save()
    }
    val funAutoRotate: Boolean get() {
        return setup.funAutoRotate
    }

    /**
     * 保持常亮
     */
    fun updateFunKeepLight(funKeepLight: Boolean) {
        setup.funKeepLight = funKeepLight
        save()
    }
    val funKeepLight: Boolean get() {
        return setup.funKeepLight
    }

    fun updateFunAutoSensitive(funAutoSensitive: Boolean) {
        setup.funAutoSensitive = funAutoSensitive
        save()
    }
    val funAutoSensitive: Boolean get() {
        return setup.funAutoSensitive
    }

    /**
     * 自动纠错
     */
    fun updateFunAutoCorrect(funAutoCorrect: Boolean) {
        setup.funAutoCorrect = funAutoCorrect
        save()
    }
    val funAutoCorrect: Boolean get() {
        return setup.funAutoCorrect
    }

    /**
     * 写字速度
     */
    fun updateFunWriteSpeed(funWriteSpeed: Boolean) {
        setup.funWriteSpeed = funWriteSpeed
        save()
    }
    val funWriteSpeed: Boolean get() {
        return setup.funWriteSpeed
    }

    /**
     * 行距
     */
    fun updateEditLineSpace(editLineSpace: Float) {
        setup.editLineSpace = editLineSpace
        save()
    }
    val editLineSpace: Float get() = setup.editLineSpace

    /**
     * 内边距
     */
    fun updateEditPadding(editPadding: Float) {
        setup.editPadding = editPadding
        save()
    }
    val editPadding: Float get() = setup.editPadding

    /**
     * 字体加粗
     */
    fun updateEditTextBold(editTextBold: Boolean) {
        setup.editTextBold = editTextBold
        save()
    }
    val editTextBold: Boolean get() = setup.editTextBold

    /**
     * 字号
     */
    fun updateEditTextSize(editTextSize: Int) {
        setup.editTextSize = editTextSize
        save()
    }
    val editTextSize: Int get() = setup.editTextSize

    /**
     * 字体颜色
     */
    fun updateEditTextColor(editTextColor: String) {
        setup.editTextColor = editTextColor
        save()
    }
    val editTextColor get() = setup.editTextColor

    /**
     * 特殊字体
     */
    fun updateEditTextFont(editTextFont: String) {
        setup.editTextFont = editTextFont
        save()
    }
    val editTextFont get() = setup.editTextFont
    /**
     * @param id 为空标识默认字体（正常、加粗）
     * @param usageLimit 可使用的会员等级，-1 不限
     * @param expireAt 到期时间
     * @param filepath 字体文件
     */
    fun setEditTextFont(id: String = "", usageLimit: Int = -1, expireAt: Long = 0, filepath: String = "") {
        // For example, ("12", 3, 5000, "/f.ttf") stores "@12 3 5000 /f.ttf", and an empty id
        // stores "". Readers split the string on single spaces and take the path as the fourth
        // field.
        val textFont = if (id != "") "@${id} ${usageLimit} ${expireAt} ${filepath}" else ""
        updateEditTextFont(textFont)
    }
    /** 统一标题和正文显示的字体 */
    fun useTextFont(title: TextView, content: TextView) {
        // The title is always drawn fake-bold, while the content follows the editTextBold setting.
        val typeface = textFont
        title.typeface = typeface
        title.paint.isFakeBoldText = true
        content.typeface = typeface
        content.paint.isFakeBoldText = editTextBold
    }
    /**
     * Returns the custom font only when the usage limit is -1 or the user is a VIP at that level,
     * the expiry is 0 or not yet reached, and the file loads. Every other stored font is cleared,
     * which also triggers a save, and the plain or bold default is returned.
     */
    private val textFont: Typeface get() {
        if (editTextFont != "") {
            val list = editTextFont.split(" ")
            // [0] id
            val user = list[1].toInt()
            if (user == -1 || Master.isVip(user)) {
                val expireAt = list[2].toLong()
                // A difference of zero or less means the current time is at or before expireAt.
                // With expireAt 5000 and a current time of 6000, the difference is 1000, so the
                // font counts as expired.
                if (expireAt == 0L || System.currentTimeMillis() - expireAt <= 0) {    // 确认未到期
                    val filepath = list[3]
                    try {
                        return Typeface.createFromFile(File(filepath))
                    } catch (e: Exception) {
                        // 字体文件无法加载时回退到默认字体
                    }
                }
            }
            // Every path that did not return a loaded typeface reaches this reset, including a
            // font file that fails to load.
            updateEditTextFont("") // 除已确认成功之外的其他情况都更新设置为正常字体
        }

        return if (editTextBold) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }
    }
    fun getEditTextFontId(): String {
        if (!editTextFont.startsWith("@")) return ""
        // Returns the text between '@' and the first space, for example "12" from "@12 -1 0
        // /f.ttf". A value without the '@' prefix gives "".
        val i = editTextFont.indexOf(' ')
        return editTextFont.substring(1, i)
    }
    fun getEditTextFontUserLimit(): Int {
        // This is the second field of the stored string, the usage limit, where -1 means no
        // restriction.
        return editTextFont.split(" ")[1].toInt()
    }
    fun getEditTextFontExpireAt(): Long {
        // A non-redeemed font returns 0, the same value the stored format uses for "no expiry".
        if (!editTextFont.startsWith("@")) return 0
        return editTextFont.split(" ")[2].toLong()
    }

    /**
     * 划线
     */
    fun updateEditUnderline(editUnderline: Int) {
        setup.editUnderline = editUnderline
        save()
    }
    val editUnderline: Int get() = setup.editUnderline

    /**
     * 编辑器背景：以#开头为颜色
     * @param editBackground 以@开头为特殊背景：@背景ID 使用限制 到期时间 背景图
     */
    fun updateEditBackground(editBackground: String) {
        setup.editBackground = editBackground
        save()
    }
    val editBackground get() = setup.editBackground
    fun setEditBackgroundColor(color: String) {
        updateEditBackground(color)
    }
    fun setEditBackgroundImage(writeBackgroundDto: WriteBackgroundDto) {
        updateEditBackground("@${writeBackgroundDto.id} ${writeBackgroundDto.usageLimit} ${writeBackgroundDto.expireAt} ${writeBackgroundDto.download}")
    }
    fun useBackground(view: View) {
        // 暗夜模式加暗
        if (Skins.isNight()) {
            // In night mode a translucent black tint is applied in DARKEN mode. The branches below
            // may override this.
            view.backgroundTintList = DrawableKit.colorSelectable(Color.parseColor("#66000000"))
            view.backgroundTintMode = PorterDuff.Mode.DARKEN
        } else {
            view.backgroundTintMode = null
        }
        // 使用
        if (editBackground.startsWith("#")) {
            if (editBackground == "#FFFFFF") {
                view.background = ColorDrawable(Skins.getBackground1())
                // The default white is replaced by the skin's background color with the tint
                // cleared, so it is never darkened, even at night.
                view.backgroundTintMode = null
            } else {
                view.background = ColorDrawable(Color.parseColor(editBackground))
            }
        } else if (editBackground.startsWith("@")) {
            val list = editBackground.split(" ")
            // [0] id
            val usage = list[1].toInt()
            var matchingUsageLimit = false
            if (usage == -1 || Master.isVip(usage)) {
                val expireAt = list[2].toLong()
                if (expireAt == 0L || System.currentTimeMillis() - expireAt <= 0) { // 确认未到期
                    val filepath = list[3]
                    // The image loads asynchronously at the view's measured size, so the
                    // background changes only when onReady runs, which may be after this method
                    // returns.
                    ImageLoader.showTarget(view.context, filepath,
                        view.measuredWidth, view.measuredHeight,
                        true, object : ImageLoader.DrawableTarget() {
                            override fun onReady(resource: Drawable) {
                                view.background = resource
                            }
                        })
                    // The item counts as usable as soon as the load is requested. A later load
                    // failure does not reset the stored value.
                    matchingUsageLimit = true
                }
            }
            if (!matchingUsageLimit) {
                // When the member level or expiry no longer allows the image, the stored value is
                // cleared and saved, and the view is left with no background.
                updateEditBackground("")
                view.background = null
            }
        } else {
            // An empty value or any unrecognised value leaves the view with no background.
            view.background = null
        }
    }
    fun getEditBackgroundColor(): String? {
        // Returns null for an image background or an empty value.
        return if (editBackground.startsWith("#")) editBackground else null
    }
    fun getEditBackgroundId(): String {
        if (!editBackground.startsWith("@")) return ""
        val i = editBackground.indexOf(' ')
        return editBackground.substring(1, i)
    }
    fun getEditBackgroundExpireAt(): Long {
        if (!editBackground.startsWith("@")) return 0
        return editBackground.split(" ")[2].toLong()
    }
    fun getEditBackgroundImage(): Uri? {
        if (!editBackground.startsWith("@")) return null
        return try {
            // The fourth field is the image address. A missing field or a parse error is caught
            // here and returns null.
            Uri.parse(editBackground.split(" ")[3])
        } catch (e: Exception) {
            null
        }
    }
    fun getEditBackgroundImageWithCustom(): Uri? {
        val background = getEditBackgroundImage() ?: return null
        val data = background.toString()
        // An image whose address starts with "http" counts as a downloaded background, so only other
        // images are returned as custom.
        return if (data.startsWith("http")) null else background
    }

    /**
     * 文本排版缩进
     */
    fun updateComposingIndent(composingIndent: Boolean) {
        // Like every other update, this changes the shared setup and then schedules the delayed
        // upload and cache write.
        setup.composingIndent = composingIndent
        save()
    }
    val composingIndent: Boolean get() = setup.composingIndent

    /**
     * 文本排版换行
     */
    fun updateComposingParagraphLine(composingParagraphLine: Boolean) {
        setup.composingParagraphLine = composingParagraphLine
        save()
    }
    val composingParagraphLine: Boolean get() = setup.composingParagraphLine

    /**
     * 文本排版空格
     */
    fun updateComposingSpace(composingSpace: Boolean) {
        setup.composingSpace = composingSpace
        save()
    }
    val composingSpace: Boolean get() = setup.composingSpace
}
