/*
 * A bottom-sheet dialog that shares one chapter either as a link or as a rendered image. initView
 * finds widgets by child position and builds a row of platform buttons, each tagged with the share
 * types it supports. init loads the chapter, link and image maker off the UI thread, then switches
 * to link mode. changeStyle swaps between modes; image mode gets its style list from the presenter
 * once, through showChapterStyle, and a chosen style renders a file through changeImageStyle.
 * Copy, save and share read mShareType and the fields filled by init, so they depend on that load
 * having finished.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.share

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.doo.AppTask
import com.weldalin.mogu.data.doo.chapter_image.ChapterImageMaker
import com.weldalin.mogu.data.dto.ChapterImageStyleDto
import com.weldalin.mogu.data.type.SharePlatform
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterImageStyleDelegate
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.model.kit.mob.ShareManager
import com.weldalin.mogu.mvp.presenter.notebook.ShareChapterContract
import com.weldalin.mogu.mvp.presenter.notebook.ShareChapterPresenter
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.tool.util.ClipboardKit
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.Views

import java.io.File

import me.panpf.sketch.SketchImageView
import me.panpf.sketch.shaper.RoundRectImageShaper
import io.reactivex.schedulers.Schedulers

/**
 * 章节分享对话框
 */
class ShareChapterDialog : BaseDialog<ShareChapterContract.View, ShareChapterContract.Presenter, Any>(), View.OnClickListener,
    ShareChapterAction, ShareChapterContract.View {
    /**
     * Holds SHARE_TYPE_LINK or SHARE_TYPE_IMAGE; only changeStyle assigns it, and copy, save and
     * share branch on it.
     */
    private var mShareType = 1 // 1:链接 2:图片
    /**
     * These four are assigned in the background step of init; reading one before that step
     * finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var mChapterTitle: String
    private lateinit var mChapterContent: String
    private lateinit var mChapterLink: String
    private lateinit var mChapterLinkExplain: String
    /**
     * Stays null until changeImageStyle has rendered a style; image save and image share throw
     * AppException while it is null.
     */
    private var mChapterFile: File? = null
    /**
     * Null means the styles have not been fetched yet, so changeStyle asks the presenter instead
     * of reusing this list.
     */
    private var mChapterImageStyleDtos: List<ChapterImageStyleDto>? = null
    
    private lateinit var mTitleView: TextView
    private lateinit var mSharePlatformLayout: ViewGroup
    private lateinit var mImageView: SketchImageView
    private lateinit var mRV: RecyclerView
    private lateinit var mLineView: View
    private lateinit var mLinkShareView: TextView
    private lateinit var mImageShareView: TextView
    private lateinit var mChapterImageMaker: ChapterImageMaker
    private lateinit var mAdapter: FAdapter<ChapterImageStyleDto>
    
    override fun layoutResId() = R.layout.dialog_share_chapter
    override fun getAnim() = R.style.DialogAnimation_FromBottom
    override fun initPresenter() = ShareChapterPresenter()
    
    override fun initView(context: Context, view: View) {
        // A tap on the root view goes to onClick; unless the root's id is one of the handled ids,
        // the else branch dismisses the dialog.
        view.setOnClickListener(this)
        
        // Every widget below is found by child index, so the order of children in
        // dialog_share_chapter must match these indexes or the casts fail.
        val container = (view as ViewGroup).getChildAt(0) as ViewGroup
        
        val imageContainer = container.getChildAt(0) as ViewGroup // 图片展示容器＋图片
        // In night mode a translucent black view is laid over the preview to darken it; it is
        // added after index 0, so getChildAt(0) below still returns the image view.
        if (Skins.isNight()) {
            val block = View(context)
            block.setBackgroundColor(Color.parseColor("#33000000"))
            imageContainer.addView(block, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        mImageView = imageContainer.getChildAt(0) as SketchImageView
        // Rounded corners with a 16dp radius; zoom is turned on in read mode so a tall chapter
        // image can be inspected.
        mImageView.options.setShaper(RoundRectImageShaper(SizeKit.dp16.toFloat()))
        mImageView.isZoomEnabled = true
        mImageView.zoomer!!.setReadMode(true)
        
        val itemContainer = container.getChildAt(1) as ViewGroup // 选项容器(标题＋RecyclerView)
        mTitleView = itemContainer.getChildAt(0) as TextView // 标题
        mRV = itemContainer.getChildAt(1) as RecyclerView
        mLineView = itemContainer.getChildAt(2)
        
        val sharePlatformContainer = itemContainer.getChildAt(3) as ViewGroup // 分享平台容器
        mSharePlatformLayout = sharePlatformContainer.getChildAt(0) as ViewGroup
        
        // 分享平台 ViewGroup
        val menuItems = arrayOf(
            MenuItem(
                R.id.qq,
                R.drawable._icon_share_qq,
                "QQ",
                SHARE_TYPE_LINK or SHARE_TYPE_IMAGE
            ),
            MenuItem(
                R.id.wx,
                R.drawable._icon_share_wechat,
                "微信",
                SHARE_TYPE_LINK or SHARE_TYPE_IMAGE
            ),
            MenuItem(
                R.id.qzone,
                R.drawable._icon_share_qzone,
                "QQ空间",
                SHARE_TYPE_LINK or SHARE_TYPE_IMAGE
            ),
            MenuItem(
                R.id.wxCircle,
                R.drawable._icon_share_friend_circle,
                "朋友圈",
                SHARE_TYPE_LINK or SHARE_TYPE_IMAGE
            ),
            MenuItem(R.id.copy, R.drawable._icon_share_link, "链接", SHARE_TYPE_LINK),
            MenuItem(R.id.more, R.drawable._icon_share_more, "更多", SHARE_TYPE_LINK),
            MenuItem(R.id.local, R.drawable._icon_download_pic, "保存本地", SHARE_TYPE_IMAGE),
        )
        // The share types are bit values (1 and 2), so a mask of SHARE_TYPE_LINK or
        // SHARE_TYPE_IMAGE is 3 and marks a platform usable in both modes.
        val textColor = SkinManager.getColor(context, R.color._title)
        val textSelectedColor = SkinManager.getColor(context, R.color._dialogMenuText)
        val menuBackground = SkinManager.getColor(context, R.color._dialogMenuBg)
        val itemSize = SizeKit.dp2px(56F)
        // One background drawable object is built here and reused for every icon in the row.
        val background = DrawableKit.bg(itemSize, menuBackground)
        for (i in 0 until menuItems.size) {
            var params: LinearLayout.LayoutParams
            val menuItem = menuItems[i]
            val itemView = LinearLayout(context)
            // The tag carries the item's share-type mask; changeStyle reads it back as Int to
            // decide visibility, so it must stay an Int.
            itemView.tag = menuItem.limitShareType
            itemView.id = menuItem.id
            // The view id set just above is what onClick dispatches on.
            itemView.setOnClickListener(this)
            itemView.orientation = LinearLayout.VERTICAL
            itemView.gravity = Gravity.CENTER_HORIZONTAL
            // icon
            val imageView = ImageView(context)
            imageView.background = background
            imageView.setImageDrawable(SkinManager.getDrawable(context, menuItem.icon))
            imageView.imageTintList = DrawableKit.colorSelectable(textColor)
            val margin = SizeKit.dp16
            params = LinearLayout.LayoutParams(itemSize, itemSize)
            params.topMargin = margin
            itemView.addView(imageView, params)
            // text
            val textView = TextView(context)
            textView.text = menuItem.name
            textView.gravity = Gravity.CENTER
            textView.setTextColor(textSelectedColor)
            textView.textSize = 10f
            textView.typeface = Typeface.DEFAULT_BOLD
            params = LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            )
            params.topMargin = SizeKit.dp8
            itemView.addView(textView, params)
            // 首尾加大间距
            if (i == 0) {
                // Outer edges get 16dp and inner sides 12dp, so two neighbours sit 24dp apart
                // while the row ends keep 16dp.
                itemView.setPadding(SizeKit.dp16, 0, SizeKit.dp12, 0)
            } else if (i == menuItems.size - 1) {
                itemView.setPadding(SizeKit.dp12, 0, SizeKit.dp16, 0)
            } else {
                itemView.setPadding(SizeKit.dp12, 0, SizeKit.dp12, 0)
            }
            mSharePlatformLayout.addView(
                itemView,
                LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            )
        }
        
        // 底部
        val bottomContainer = itemContainer.getChildAt(4) as ViewGroup
        // The cancel id is not listed in onClick, so it reaches the else branch and closes the
        // dialog.
        bottomContainer.findViewById<View>(R.id.cancel).let {
            it.setOnClickListener(this)
            it.background = DrawableKit.bg(SizeKit.dp20, Skins.getBackground1())
        }
        mLinkShareView = bottomContainer.findViewById<TextView>(R.id.link) // 链接分享
        mLinkShareView.setOnClickListener(this)
        mImageShareView = bottomContainer.findViewById<TextView>(R.id.picture) // 图片分享
        mImageShareView.setOnClickListener(this)
    }
    
    /**
     * The lambdas run, in order, to show loading, load data, apply link mode, report a failure and
     * close, and hide loading; the load throws AppException when the chapter id has no chapter,
     * which lands in the failure lambda.
     */
    override fun init(data: Any?, error: Throwable?) {
        ShotTask.Simple(requireContext(), {
            showLoadingDialog()
        }, {
            // 获取内容
            val chapterId = requireArguments().getLong(ARG_CHAPTER_ID)
            val chapter = ChapterManager.optChapter(chapterId) ?: throw AppException("章节不存在")
            mChapterTitle = chapter.title
            // The preview text is cut with a limit of 50 and the suffix "...", and it later fills
            // the {content} placeholder of the share text.
            mChapterContent = Values.substring(chapter.content, 50, "...")
            
            val chapterLink = mPresenter.getChapterLink(chapter.title, chapter.content)
            mChapterLink = chapterLink.link
            // vip 0 gives the non-member text with the limit; a nonzero vip with limit -1 gives
            // the unlimited text; otherwise, for vip 2 and limit 10, it reads "VIP2·链接分享可浏览10次/条".
            mChapterLinkExplain = if (chapterLink.vip == 0) {
                "非会员·链接分享仅可浏览${chapterLink.limit}次/条"
            } else {
                if (chapterLink.limit == -1) {
                    "VIP${chapterLink.vip}·链接分享浏览次数不限"
                } else {
                    "VIP${chapterLink.vip}·链接分享可浏览${chapterLink.limit}次/条"
                }
            }
            // The maker combines the current user's avatar, nickname and gugu with the chapter;
            // changeImageStyle asks it for each style's image file.
            mChapterImageMaker = ChapterImageMaker(
                Master.self().avatar,
                Master.self().nickname,
                Master.self().gugu,
                chapter.title,
                chapter.content,
            )
        }, {
            // Applying link mode only after loading ensures mChapterLinkExplain is set before the
            // title view shows it.
            changeStyle(SHARE_TYPE_LINK)
        }, { t, info ->
            showError(info)
            dismissAllowingStateLoss()
        }, {
            hideLoadingDialog()
        }).notCancel().silence().launch()
    }
    
    override fun onClick(v: View) {
        // Rapid repeated taps are dropped so one tap does not start two shares or saves.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.copy -> copyLinkToClipboard()
            R.id.link -> changeStyle(SHARE_TYPE_LINK)
            R.id.local -> saveImageToLocal()
            R.id.more -> shareTo(SharePlatform.SYSTEM)
            R.id.picture -> changeStyle(SHARE_TYPE_IMAGE)
            R.id.qq -> shareTo(SharePlatform.QQ)
            R.id.qzone -> shareTo(SharePlatform.QZONE)
            R.id.wb -> shareTo(SharePlatform.WB)
            R.id.wx -> shareTo(SharePlatform.WX)
            R.id.wxCircle -> shareTo(SharePlatform.WX_CIRCLE)
            else -> dismissAllowingStateLoss()
        }
    }
    
    /**
     * Switches the dialog between link and image mode, showing only the platforms whose mask fits
     * the chosen mode.
     */
    private fun changeStyle(shareType: Int) {
        mShareType = shareType
        // 根据选择的分享类型, 决定"平台"的展示
        for (i in 0 until mSharePlatformLayout.childCount) {
            val itemView = mSharePlatformLayout.getChildAt(i)
            val itemShareType = itemView.tag as Int
            // Visible when the mask is 3 or equals the mode; in link mode "保存本地" (mask 2) hides,
            // while "链接" (mask 1) and QQ (mask 3) show.
            val h = (itemShareType == 3) || (itemShareType == mShareType)
            Views.visibility(itemView, h)
        }
        if (mShareType == SHARE_TYPE_LINK) {
            // 链接分享
            Views.gone(mImageView, mRV, mLineView)
            mTitleView.text = mChapterLinkExplain
            mLinkShareView.background = DrawableKit.bg(SizeKit.dp20, Skins.getBackground1())
            mImageShareView.background = DrawableKit.bg(SizeKit.dp20, Skins.getLine2())
            mLinkShareView.setTextColor(Skins.getTitle())
            mImageShareView.setTextColor(Skins.color(R.color._writeChapterShareTypeUnSelect))
        } else {
            // 图片分享
            if (mChapterImageStyleDtos == null) {
                mPresenter.getChapterStyle()
            } else {
                showChapterStyle(mChapterImageStyleDtos!!)
            }
        }
    }
    
    /**
     * 复制到粘贴板
     */
    private fun copyLinkToClipboard() {
        // Acts only in link mode, where the copy button is the one shown.
        if (mShareType == SHARE_TYPE_LINK) {
            // 复制到粘贴板
            ClipboardKit.copyText(mChapterLink)
            showSuccess("链接已复制到剪切板")
        }
    }
    
    /**
     * 保存图片到本地
     */
    private fun saveImageToLocal() {
        // The save runs on an IO thread with a loading dialog; a missing render or a false return
        // from saveImage becomes an AppException whose message is shown.
        if (mShareType == SHARE_TYPE_IMAGE) {
            object : FastTask<Ignore>() {
                override fun task(): Ignore {
                    val file = mChapterFile ?: throw AppException("图片不存在")
                    if (!MediaFileManager.saveImage(requireContext(), file, "墨咕")) {
                        throw AppException("图片保存失败")
                    }
                    return Ignore.instance
                }
            }.runIO(object : FastTask.Result<Ignore>() {
                override fun start() {
                    showLoadingDialog()
                }
                
                override fun success(data: Ignore) {
                    showSuccess("图片已保存到相册")
                }
                
                override fun fail(throwable: Throwable, info: String) {
                    showError(info)
                }
                
                override fun stop() {
                    hideLoadingDialog()
                }
            })
        }
    }
    
    /**
     * 按当前分享类型, 把链接或图片分享到指定平台
     */
    private fun shareTo(@SharePlatform sharePlatform: Int) {
        // Runs the platform share off the UI thread; any AppException thrown here, including a
        // missing image, reaches fail and is shown as an error.
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                L.d("sharedebug", "shareTo:$sharePlatform")
                when (mShareType) {
                    SHARE_TYPE_LINK -> {
                        L.d("sharedebug", "shareTo:分享链接")
                        val config = AppConfig.getConfig()
                        // Config templates are filled by plain text replacement; a title template
                        // "读{title}" with title "第一章" gives "读第一章".
                        val title = config.shareChapterTitle
                            .replace("{title}", mChapterTitle)
                        val content = config.shareChapterContent
                            .replace("{content}", mChapterContent)
                        val link = mChapterLink
                        val logo = config.logo
                        val systemTxt =
                            config.shareChapterToSystem.replace("{link}", mChapterLink)
                        ShareManager.share(sharePlatform, title, content, link, logo, systemTxt)
                    }
                    SHARE_TYPE_IMAGE -> {
                        L.d("sharedebug", "shareTo:分享图片")
                        val file = mChapterFile?.absolutePath ?: throw AppException("图片不存在")
                        ShareManager.share(sharePlatform, file)
                    }
                    else -> throw AppException("分享类型不正确")
                }
                // The report is sent only after the share call returned without throwing, and
                // records mode, platform and chapter title.
                AppTask.reportSilence(
                    "chapter_share",
                    mapOf(
                        "mode" to mShareType,
                        "platform" to sharePlatform,
                        "title" to mChapterTitle,
                    )
                )
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(throwable: Throwable, info: String) {
                showError(info)
            }
        })
    }
    
    /**
     * Caches the styles so later switches skip the presenter, shows the image widgets and swaps
     * the selected look of the two mode buttons.
     */
    override fun showChapterStyle(dtos: List<ChapterImageStyleDto>) {
        mChapterImageStyleDtos = dtos
        Views.visible(mImageView, mRV, mLineView)
        mTitleView.text = "选择图片分享样式"
        mLinkShareView.background = DrawableKit.bg(SizeKit.dp20, Skins.getLine2())
        mImageShareView.background = DrawableKit.bg(SizeKit.dp20, Skins.getBackground1())
        mLinkShareView.setTextColor(Skins.color(R.color._writeChapterShareTypeUnSelect))
        mImageShareView.setTextColor(Skins.getTitle())
        // The adapter is built only on the first call; later calls leave its data as first given,
        // even if dtos differ.
        if (!this::mAdapter.isInitialized) {
            mAdapter = FAdapter(dtos)
            // The delegate receives this dialog as its action, which is how a chosen style reaches
            // changeImageStyle.
            mAdapter.register(ChapterImageStyleDto::class.java, ChapterImageStyleDelegate(this))
            mRV.itemAnimator = null
            // Styles scroll horizontally in one row.
            mRV.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            mRV.adapter = mAdapter
        }
    }
    
    /**
     * Renders the chosen style to a file on the io scheduler, then stores and displays it; until
     * that finishes, image share and save use the previous file or fail when none exists.
     */
    override fun changeImageStyle(style: String) {
        ShotTask.SimpleParam(requireContext(), Schedulers.io(), null, {
            mChapterImageMaker.getImageStyle(style).createFile(requireContext())
        }, { file ->
            mChapterFile = file
            mImageView.displayImage(file.absolutePath)
        }, { t: Throwable, info: String ->
            showError(info)
        }).notCancel().launch()
    }
    
    /**
     * id becomes the item view's id, icon and name fill the icon and label, and limitShareType is
     * the mask stored in the view tag.
     */
    class MenuItem(var id: Int, var icon: Int, var name: String, var limitShareType: Int)
    
    companion object {
        private const val ARG_CHAPTER_ID = "chapterId"
        
        // 分享类型
        private const val SHARE_TYPE_LINK = 1
        /**
         * Kept as distinct bits so their or (3) means both types.
         */
        private const val SHARE_TYPE_IMAGE = 2
        
        @JvmStatic
        fun newInstance(chapterId: Long): ShareChapterDialog {
            val args = Bundle()
            args.putLong(ARG_CHAPTER_ID, chapterId)
            val fragment = ShareChapterDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
