/*
 * Runs the book preview reader: it takes a book id and an optional chapter id from the launching
 * intent and shows the book in a paged reader styled from saved settings. The presenter loads the
 * book card and chapter marks through getBookContents, and showBookContents stores them and opens
 * the book. The chapter loader then reads those stored marks and asks the presenter for chapter
 * content by id. A tap in the page centre shows or hides the tool panel, whose buttons open popups
 * that act back through BookPreviewAction. The clock receiver is registered when the screen starts
 * and unregistered when it stops.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellarel.reader.IChapterChangeListener
import com.sellarel.reader.IChapterLoader
import com.sellarel.reader.PageController
import com.sellarel.reader.PageMode
import com.sellarel.reader.PageTouchListener
import com.sellarel.reader.PageView
import com.sellarel.reader.model.IBookChapter
import com.sellarel.reader.model.IBookChapterMark
import com.sellarel.reader.model.ReadSettingInfo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.pov.BookChapterPov
import com.weldalin.mogu.data.vo.BookCardVo
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.preview.BookPreviewContract
import com.weldalin.mogu.mvp.presenter.bookshelf.preview.BookPreviewPresenter
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Brightness
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.Views
import org.joda.time.DateTime

/**
 * Book preview reader
 */

class BookPreviewActivity : BaseActivity<BookPreviewContract.View, BookPreviewContract.Presenter, Any>(),
    BookPreviewContract.View, BookPreviewAction, View.OnClickListener {
    companion object {
        private const val BOOK_ID = "BOOK_ID"
        private const val CHAPTER_ID = "CHAPTER_ID"

        /**
         * chapterId defaults to 0, which the screen treats as "no chapter given", so the book is
         * opened without a starting chapter.
         */
        fun start(context: Context, bookId: Long, chapterId: Long = 0) {
            context.startActivity(Intent(context, BookPreviewActivity::class.java)
                    .putExtra(BOOK_ID, bookId)
                    .putExtra(CHAPTER_ID, chapterId))
        }
    }

    /**
     * Created only after finishWhenEmpty lets setup go on, so it stays null on the early-return
     * path, and every use goes through a safe call.
     */
    private var mTimeChangeReceiver: TimeChangeReceiver? = null
    private lateinit var mVolumeView: TextView
    private lateinit var mChapterView: TextView
    /**
     * Readable from outside the class but assigned only here, in initView.
     */
    lateinit var mTimeView: TextView
        private set
    private lateinit var mWordsView: TextView
    private lateinit var mReaderView: PageView
    private lateinit var mPanelView: ViewGroup
    private lateinit var mPageController: PageController
    /**
     * Stays null until showBookContents runs, and the chapter loader's getContents needs it set by
     * then.
     */
    private var mChapterMarks: List<IBookChapterMark>? = null
    private var mBookCardVo: BookCardVo? = null
    private var mBookId = 0L
    private var mChapterId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the reader background colour is already chosen when the
        // base class sets up the window.
        statusBarColor = Skins.color(R.color._bookPreviewBg)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra(BOOK_ID, 0)
        // Setup stops here when finishWhenEmpty(mBookId) returns true; a missing extra reads as 0.
        if (finishWhenEmpty(mBookId)) return

        mChapterId = intent.getLongExtra(CHAPTER_ID, 0)

        setContentView(R.layout.activity_book_preview)
        // Only created, not registered; onStartActivity registers it.
        mTimeChangeReceiver = TimeChangeReceiver()
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mVolumeView = findViewById(R.id.volume)
        mChapterView = findViewById(R.id.chapter)
        mTimeView = findViewById(R.id.time)
        mWordsView = findViewById(R.id.words)
        // -------------- reader --------------
        mReaderView = findViewById(R.id.reader)
        // -------------- panel --------------
        mPanelView = findViewById(R.id.panel)
        findViewById<View>(R.id.contents).setOnClickListener(this)
        findViewById<View>(R.id.size).setOnClickListener(this)
        findViewById<View>(R.id.lightness).setOnClickListener(this)
        findViewById<View>(R.id.page).setOnClickListener(this)
        // -------------- reader --------------
        val info = ReadSettingInfo()
        // Text and background colours come from the skin, so the page matches the preview palette
        // used by hideTools.
        info.frontColor = Skins.color(R.color._bookPreviewContent)
        info.backgroundColor = Skins.color(R.color._bookPreviewBg)
        // Reads the mode name saved by changeSlideMode, with "COVER" when nothing is saved;
        // valueOf throws if the stored name matches no PageMode.
        info.pageAnimType = PageMode.valueOf(
                AppCache.getString("pageAnimType", "COVER"))
        // Reads the size saved by changeTextSize, with 18 when nothing is saved.
        info.setFrontSize(this, AppCache.getFloat("frontSize", 18f))
        // The controller must exist before showBookContents calls openBook and before any
        // BookPreviewAction member is used.
        mPageController = mReaderView.getPageController(info)
        mPageController.setChapterChangeListener(object : IChapterChangeListener {
            override fun onTurnPage() {
            }

            override fun onTurnChapter(chapter: IBookChapter, action: Int) {
                // Assumes every chapter the loader returns is a BookChapterPov; any other type
                // throws ClassCastException here.
                val pov = chapter as BookChapterPov
                mVolumeView.text = pov.volumeName
                mChapterView.text = pov.chapterName
                // Header line formatted from the chapter's word count, e.g. 2300 gives the count
                // 2300 in the template.
                mWordsView.text = String.format("本章：%d字", pov.wordCount)
            }

            // Load failures go to showError with only the exception message, which may be null.
            override fun onLoadChapterFail(e: Exception) {
                showError(e.message)
            }
        })
        // chapter loading
        mPageController.setChapterLoader(object : IChapterLoader {
            override fun getContents(): List<IBookChapterMark>? {
                // Hands the reader the marks stored by showBookContents.
                return mChapterMarks!!
            }

            // The reader asks by string ids, but the presenter wants Longs, so each id is parsed,
            // e.g. ["12", "13"] becomes [12, 13]; a non-numeric id throws NumberFormatException.
            override fun getChapters(chapterIdList: MutableList<String>): List<IBookChapter>? {
                val idLong: MutableList<Long> = ArrayList()
                for (id in chapterIdList) {
                    idLong.add(id.toLong())
                }
                return mPresenter!!.getBookContent(idLong)
            }
        })
        mPageController.setPageTouchListener(object : PageTouchListener {
            // Each of the three checks returns true, so touches, backward turns and forward turns
            // are always allowed.
            override fun onTouch(): Boolean {
                return true
            }

            override fun allowPrePage(): Boolean {
                return true
            }

            override fun allowNextPage(): Boolean {
                return true
            }

            // The panel's visibility is the only state here, so each centre tap flips it between
            // shown and hidden.
            override fun center() {
                if (mPanelView.visibility == View.GONE) {
                    showTools()
                } else {
                    hideTools()
                }
            }

            override fun prePage() {
            }

            override fun nextPage() {
            }

            override fun cancel() {
            }
        })
        // -------------- lightness --------------
        val brightness = AppCache.getFloat("BookPreviewBrightness", Brightness.getBrightnessP(this))
        // Applies the saved preview brightness, or the value from Brightness.getBrightnessP when
        // none is saved, to this window only.
        Brightness.setActivityBrightness(this, brightness)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Starts the load whose result comes back through showBookContents or fail.
        mPresenter.getBookContents(mBookId)
    }

    override fun onStartActivity() {
        // Registering also refreshes the clock at once, so the time shows before the first minute
        // tick.
        mTimeChangeReceiver?.register(this)
    }

    override fun onStop() {
        // Unregisters only when the base class reports the view as initialized.
        if (isViewInitialized) {
            mTimeChangeReceiver?.unregister(this)
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Ends the reader's worker thread with the screen.
        if (::mPageController.isInitialized) mPageController.closeBook()
        super.onDestroy()
    }

    override fun initPresenter(): BookPreviewContract.Presenter {
        return BookPreviewPresenter()
    }

    override fun showBookContents(bookCardVo: BookCardVo, chapterMarks: List<IBookChapterMark>) {
        mBookCardVo = bookCardVo
        mChapterMarks = chapterMarks
        // An id of 0 opens the book with null; any other id is passed as text, e.g. 15 becomes
        // "15".
        mPageController.openBook(if (mChapterId == 0L) null else mChapterId.toString())
    }

    override fun onClick(v: View) {
        // Taps that come too quickly after the last one are dropped, so a double tap cannot open
        // two popups.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            // Each of the four popups opens above its button, closes on an outside touch, and
            // keeps the button selected while shown; the contents popup needs mBookCardVo, which
            // is set in showBookContents.
            R.id.contents -> XPopup.Builder(this)
                    .atView(v)
                    .popupPosition(PopupPosition.Top)
                    .dismissOnTouchOutside(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun beforeShow(popupView: BasePopupView) {
                            v.isSelected = true
                        }

                        override fun beforeDismiss(popupView: BasePopupView) {
                            v.isSelected = false
                        }
                    })
                    .asCustom(BookPreviewContentsDialog(this, mBookCardVo!!, this))
                    .show()
            R.id.size -> XPopup.Builder(this)
                    .atView(v)
                    .popupPosition(PopupPosition.Top)
                    .dismissOnTouchOutside(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun beforeShow(popupView: BasePopupView) {
                            v.isSelected = true
                        }

                        override fun beforeDismiss(popupView: BasePopupView) {
                            v.isSelected = false
                        }
                    })
                    .asCustom(BookPreviewTextSizeDialog(this, this))
                    .show()
            R.id.lightness -> XPopup.Builder(this)
                    .atView(v)
                    .popupPosition(PopupPosition.Top)
                    .dismissOnTouchOutside(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun beforeShow(popupView: BasePopupView) {
                            v.isSelected = true
                        }

                        override fun beforeDismiss(popupView: BasePopupView) {
                            v.isSelected = false
                        }
                    })
                    .asCustom(BookPreviewBrightnessDialog(this))
                    .show()
            R.id.page -> XPopup.Builder(this)
                    .atView(v)
                    .popupPosition(PopupPosition.Top)
                    .dismissOnTouchOutside(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun beforeShow(popupView: BasePopupView) {
                            v.isSelected = true
                        }

                        override fun beforeDismiss(popupView: BasePopupView) {
                            v.isSelected = false
                        }
                    })
                    .asCustom(BookPreviewPageTurnDialog(this, this))
                    .show()
            else -> {
            }
        }
    }

    private fun showTools() {
        // While the panel shows, the status bar takes the panel's skin colour; hideTools puts back
        // the reader background colour that onCreate set.
        setStatusBarColor(Skins.background1)
        mPanelView.visibility = View.VISIBLE
    }

    private fun hideTools() {
        setStatusBarColor(Skins.color(R.color._bookPreviewBg))
        mPanelView.visibility = View.GONE
    }

    // -------------------- BookPreviewAction --------------------

    override val currentChapterId: Long
        get() = mPageController.chapterId.toLong()

    /**
     * Chapter ids are Longs in the action interface but text in the controller, so they are
     * converted both here and in currentChapterId.
     */
    override fun openChapter(chapterId: Long) {
        mPageController.openChapter(chapterId.toString())
    }

    override val slideMode: PageMode get() {
        return mPageController.settingInfo.pageAnimType
    }

    /**
     * Saves the enum name under the same key initView reads, so the mode chosen now is the one
     * used at the next open.
     */
    override fun changeSlideMode(pageMode: PageMode) {
        AppCache.putString("pageAnimType", pageMode.name)
        mPageController.resetPageMode(pageMode)
    }

    override val textSize: Float get() {
        return mPageController.settingInfo.frontSize
    }

    /**
     * Saves under "frontSize", the key initView reads, then applies the size to the open reader.
     */
    override fun changeTextSize(size: Float) {
        AppCache.putFloat("frontSize", size)
        mPageController.resetFrontSize(size)
    }

    // ------------------------------ system time ------------------------------

    inner class TimeChangeReceiver : BroadcastReceiver() {
        fun register(context: Context) {
            try {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_TIME_TICK)
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
                filter.addAction(Intent.ACTION_TIME_CHANGED)
                // A failing registration is only logged; updateTime still runs below.
                context.registerReceiver(this, filter)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // show the current time right away
            updateTime()
        }

        fun unregister(context: Context) {
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The filter admits only the minute tick, time zone change and time change actions, and
         * any of them with a non-null action refreshes the clock.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                updateTime()
            }
        }

        private fun updateTime() {
            // the broadcast may arrive before the view is initialized
            if (this@BookPreviewActivity::mTimeView.isInitialized) {
                // Shows the current local time in 24-hour form, e.g. 09:05.
                mTimeView.text = DateTimeUtil.string(DateTime.now(), "HH:mm")
            }
        }
    }

    /**
     * Any load failure shows the message in a prompt dialog, and its callback calls onBackPressed.
     */
    override fun fail(throwable: Throwable?, info: String?) {
        PromptDialog.newInstance("温馨提示", info, "知道了", false)
                .setCallback { onBackPressed() }
                .show(fragmentManager())
    }
}
