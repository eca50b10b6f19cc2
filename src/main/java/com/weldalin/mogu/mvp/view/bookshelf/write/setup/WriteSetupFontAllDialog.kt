/*
 * Shows the font picker inside the writing setup dialog: a card for the font the editor uses now,
 * a swipe-to-delete list of downloaded fonts and a list of fonts not yet downloaded. init asks the
 * presenter for fonts, and the presenter answers through showWriteFont, which splits them by
 * isDownload and fills both adapters. The delegates call back into toggleWriteFont and
 * onFontDownloaded, and a swipe delete moves a font into the not-downloaded list. onAttach must
 * run before initView, and showWriteFont before toggleWriteFont, because later steps read fields
 * those calls set.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteTextFontAllDelegate
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupFontAllContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupFontAllPresenter
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class WriteSetupFontAllDialog : BaseDialog<WriteSetupFontAllContract.View, WriteSetupFontAllContract.Presenter, Any>(), View.OnClickListener,
    WriteSetupFontAllAction, WriteSetupFontAllContract.View {

    companion object {
        fun newInstance(): WriteSetupFontAllDialog = WriteSetupFontAllDialog()
    }

    private lateinit var mAction: WriteSetupAction

    private lateinit var mTitleView: TextView
    private lateinit var mContentView: TextView
    private lateinit var mDownloadedTitleView: TextView
    private lateinit var mDownloadedRV: SwipeRecyclerView
    private lateinit var mDownloadTitleView: TextView
    private lateinit var mDownloadRV: RecyclerView

    private lateinit var mFontDtos: List<WriteFontDto>
    private lateinit var mDownloadedDelegate: WriteTextFontAllDelegate
    private lateinit var mDownloadedAdapter: FAdapter<WriteFontDto>
    private lateinit var mDownloadAdapter: FAdapter<WriteFontDto>

    override fun initPresenter(): WriteSetupFontAllContract.Presenter {
        return WriteSetupFontAllPresenter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The dialog must be shown as a child of WriteSetupDialog, or this cast throws; initView
        // reads mAction.writeChapterAction, so this has to happen first.
        mAction = parentFragment as WriteSetupDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun initView(context: Context, view: View) {
        val groupView = view.findViewById<ViewGroup>(R.id.group)
        (groupView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(188f) else 0
        val bgColor = Skins.color(R.color._dialogLightBg)
        groupView.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, bgColor)
        groupView.findViewById<View>(R.id.back).setOnClickListener(this)
        groupView.findViewById<View>(R.id.close).setOnClickListener(this)

        // 字体列表
        val listView = groupView.findViewById<ViewGroup>(R.id.list)
        // The layout's child order is relied on: index 1 is the current-font card, and 2–3 and 4–5
        // are title and list pairs; reordering the layout breaks these casts.
        val item0View = listView.getChildAt(1) as ViewGroup
        item0View.background = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(context, R.color._line1))
        mTitleView = item0View.getChildAt(0) as TextView
        mContentView = item0View.getChildAt(1) as TextView
        mDownloadedTitleView = listView.getChildAt(2) as TextView // 已下载
        mDownloadedAdapter = FAdapter()
        // Kept in a field because the swipe-menu handler needs its deleteFont.
        mDownloadedDelegate = WriteTextFontAllDelegate(this, mAction.writeChapterAction)
        mDownloadedAdapter.register(WriteFontDto::class.java, mDownloadedDelegate)
        mDownloadedRV = listView.getChildAt(3) as SwipeRecyclerView
        // A zero change duration redraws changed rows at once, without a cross-fade.
        mDownloadedRV.itemAnimator?.changeDuration = 0
        // 创建滑动删除按钮
        mDownloadedRV.setSwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(context).apply {
                setBackgroundColor(SkinManager.getColor(context, R.color._danger))
                setWidth(SizeKit.dp2px(64f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                setText("删除")
                setTextSize(14)
                setTextColor(Color.WHITE)
            }
            rightMenu.addMenuItem(deleteItem)
        }
        // 点击删除
        mDownloadedRV.setOnItemMenuClickListener { bridge, adapterPosition ->
            bridge.closeMenu()
            // deleteFont takes the adapter position and returns the removed font, which is then
            // offered again at the top of the not-downloaded list.
            val dto = mDownloadedDelegate.deleteFont(adapterPosition)
            onFontDeleted(dto)
        }
        mDownloadedRV.layoutManager = LinearLayoutManager(context)
        mDownloadedRV.adapter = mDownloadedAdapter
        mDownloadTitleView = listView.getChildAt(4) as TextView // 未下载
        mDownloadRV = listView.getChildAt(5) as RecyclerView
        mDownloadAdapter = FAdapter()
        // This delegate is not kept, since nothing here calls it later.
        mDownloadAdapter.register(WriteFontDto::class.java, WriteTextFontAllDelegate(this, mAction.writeChapterAction))
        mDownloadRV.layoutManager = LinearLayoutManager(context)
        mDownloadRV.adapter = mDownloadAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        // The result comes back asynchronously through showWriteFont.
        mPresenter.getWriteFont()
    }

    override fun onClick(v: View) {
        // A second tap right after the first is ignored, so dismiss or close cannot run twice.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            // Back dismisses only this dialog; close asks the parent WriteSetupDialog to close.
            R.id.back -> dismissAllowingStateLoss()
            R.id.close -> mAction.close()
        }
    }

    override fun getAnim() = R.style.DialogAnimation_FromBottom

    override fun getTheme() = R.style.DialogNotDim

    override fun layoutResId() = R.layout.dialog_write_setup_font_select

    override fun showWriteFont(dtos: List<WriteFontDto>) {
        // Kept for updateEditTextFont, which looks up the active font here; it is lateinit, so
        // reading it before this call throws.
        mFontDtos = dtos
        // 分类
        val downloadDtos = ArrayList<WriteFontDto>(dtos.size)
        val downloadedDtos = ArrayList<WriteFontDto>(dtos.size)
        // Input order is kept in both lists, so with five fonts, of which the second and fourth
        // are downloaded, those two go to the downloaded list and the other three to the download
        // list.
        for (dto in dtos) {
            if (dto.isDownload()) {
                downloadedDtos.add(dto)
            } else {
                downloadDtos.add(dto)
            }
        }
        mDownloadAdapter.setList(downloadDtos)
        // Both lists are rebound in full, because each call replaces their whole contents.
        mDownloadAdapter.notifyDataSetChanged()
        mDownloadedAdapter.setList(downloadedDtos)
        mDownloadedAdapter.notifyDataSetChanged()
        // 更新展示
        updateEditTextFont()
        updateDownloadedView()
        updateDownloadView()
    }

    /**
     * Called after the user switches fonts, so the current-font card is refreshed from WriteSetup.
     */
    override fun toggleWriteFont() {
        updateEditTextFont()
        setResult(1)
    }

    override fun onFontDownloaded(dto: WriteFontDto) {
        mDownloadedAdapter.add(dto)
        // The font was appended, so its index is the new size minus one, for example 3 when the
        // list now holds four items.
        mDownloadedAdapter.notifyItemInserted(mDownloadedAdapter.size() - 1)

        updateDownloadedView()
    }

    private fun onFontDeleted(dto: WriteFontDto) {
        // The deleted font goes to index 0 so it shows first among fonts that can be downloaded.
        mDownloadAdapter.add(0, dto)
        mDownloadAdapter.notifyItemInserted(0)

        updateDownloadView()
    }

    private fun updateDownloadedView() {
        // The title and the list hide together, so an empty section shows no orphan header.
        if (mDownloadedAdapter.isEmpty()) {
            Views.gone(mDownloadedTitleView, mDownloadedRV)
        } else {
            Views.visible(mDownloadedTitleView, mDownloadedRV)
        }
    }

    private fun updateDownloadView() {
        if (mDownloadAdapter.isEmpty()) {
            Views.gone(mDownloadTitleView, mDownloadRV)
        } else {
            Views.visible(mDownloadTitleView, mDownloadRV)
        }
    }

    /**
     * 更新用户正在使用的字体
     */
    private fun updateEditTextFont() {
        // The card is shown on every refresh, whichever font is found.
        Views.visible(mTitleView.parent as View)
        // 正文使用字体id
        val fontId = WriteSetup.getEditTextFontId()
        var fontDto: WriteFontDto? = null
        // A linear search takes the first font whose id matches; if the stored id is in no entry,
        // the system default labels are shown.
        for (dto in mFontDtos) {
            if (dto.id == fontId) {
                fontDto = dto
                break
            }
        }
        if (fontDto == null) {
            // 系统默认字体
            mTitleView.text = "系统默认字体"
            mContentView.text = "系统内置"
        } else {
            mTitleView.text = fontDto.name
            // UsageLimit：0-VIP专享，-1-免费使用，其他VIP专享
            when (fontDto.usageLimit) {
                0 -> {
                    if (Master.isVip()) {
                        mContentView.text = "会员专享·免费字体"
                    } else {
                        val expireAt = fontDto.expireAt
                        mContentView.text = "已兑换，到期时间：${DateTimeUtil.string(expireAt, "yyyy.MM.dd")}"
                    }
                }
                -1 -> mContentView.text = "免费字体"
                else -> mContentView.text = "VIP${fontDto.usageLimit} 专享字体"
            }
        }
    }
}
