/*
 * Runs a bottom dialog where the user picks sensitive-word lexicons, scans the parent's current
 * chapter text for matches, and then highlights or rewrites them. onAttach casts the parent
 * fragment to WriteChapterAction and creates the WriteSensitive object that holds every selection;
 * init mirrors that state into the header toggles and asks the presenter for the lexicon list,
 * which comes back through showSensitiveLexicon. Each selection change goes through
 * WriteSensitive, recomputes whether the start button is enabled, and hands a parent update to
 * addTaskOnDetach. startDetect inflates the result stub and stores the matches in
 * mSensitiveResults, which resolveSensitive later reads together with mReplaceMode, so detection
 * must run before resolving.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.sensitive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.sensitiveword.SensitiveWordFilter
import com.sellarel.sensitiveword.WordLocation
import com.sellarel.writer.highlight.BackgroundHighlight
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.doo.WriteSensitive
import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SensitiveLexiconOtherDelegate
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive.WriteDetectSensitiveContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive.WriteDetectSensitivePresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlin.math.max

class WriteDetectSensitiveDialog: BaseDialog<WriteDetectSensitiveContract.View, WriteDetectSensitiveContract.Presenter, Any>(), View.OnClickListener, WriteDetectSensitiveAction, WriteDetectSensitiveContract.View {
    /**
     * Holds only the non-header lexicon rows; updateStartDetectView scans its list for any
     * selected entry.
     */
    private lateinit var mAdapter: FAdapter<SensitiveLexiconDto>
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mSystemView: View
    private lateinit var mCustomView: View
    private lateinit var mCustomWordView: TextView
    private lateinit var mStartDetectView: View
    
    /**
     * The parent fragment, cast in onAttach; a parent that does not implement WriteChapterAction
     * makes that cast throw.
     */
    private lateinit var mAction: WriteChapterAction
    /**
     * Holds the selected lexicons and the search itself; it is released in onDetach.
     */
    private lateinit var mWriteSensitive: WriteSensitive
    
    /**
     * Inflated once in startDetect, and every detection view below stays unset until then.
     */
    private lateinit var mDetectViewStub: ViewStub
    private lateinit var mDetectScanView: ImageView
    private lateinit var mDetectIconView: ImageView
    private lateinit var mDetectResultView: TextView
    private lateinit var mModeIntervalView: View
    private lateinit var mModePingYinFirstView: View
    private lateinit var mModePingYinView: View
    private lateinit var mModeMosaicView: View
    private lateinit var mModeHighlightView: View
    /**
     * The mode view that is currently selected, kept so the shared mode listener can deselect it
     * when another mode is picked.
     */
    private lateinit var mLastReplaceView: View
    private lateinit var mDetectFinishView: View
    private lateinit var mDetectCancelView: View
    private lateinit var mDetectOkView: View
    
    /**
     * Mode codes taken from the view tags: 0 highlight, 1 interval with "-", 2 PingYinFirst, 3
     * PingYin, 4 replace with "*". The default 1 matches item1, which is preselected in
     * startDetect.
     */
    private var mReplaceMode = 1
    /** 查到的敏感词 */
    private lateinit var mSensitiveResults: List<WordLocation>
    
    override fun initPresenter() = WriteDetectSensitivePresenter()
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The dialog must be shown as a child of a fragment that implements WriteChapterAction.
        mAction = parentFragment as WriteChapterAction
        mWriteSensitive =
            WriteSensitive()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }
    
    override fun initView(context: Context, view: View) {
        // init view...
        val group = view.findViewById<ViewGroup>(R.id.group)
        (group.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(88F) else 0
        // Only the two top corners are rounded, by 16dp each, so the sheet looks anchored to the
        // bottom.
        group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.color(R.color._dialogLightBg))
        group.findViewById<View>(R.id.close).setOnClickListener(this)
        
        /*************************************************************
         * LEXICON
         *************************************************************/
        mAdapter = FAdapter()
        mAdapter.register(SensitiveLexiconDto::class.java, SensitiveLexiconOtherDelegate(this))
        mRV = group.findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(context)
        mRV.adapter = mAdapter
    
        // header 视图
        val v = layoutInflater.inflate(R.layout.dialog_detect_sensitive_system, mRV, false) as ViewGroup
        mSystemView = v.getChildAt(0)
        mSystemView.setOnClickListener(this)
        mCustomView = v.getChildAt(1)
        mCustomView.setOnClickListener(this)
        v.getChildAt(2).setOnClickListener(this)
        mCustomWordView = v.getChildAt(3) as TextView
        mRV.addHeaderView(v)
        
        // Position 4 is the start button and position 5 the result ViewStub in the dialog layout,
        // so these indexes are also tied to child order.
        mStartDetectView = group.getChildAt(4)
        mStartDetectView.setOnClickListener(this)
        mDetectViewStub = group.getChildAt(5) as ViewStub
    }
    
    override fun init(initData: Any?, e: Throwable?) {
        // "-1" stands for the system lexicon and "0" for the custom one, the same ids that
        // onSelectLexicon tests.
        mSystemView.isSelected =
            mWriteSensitive.isSelectLexicon("-1")
        mCustomView.isSelected =
            mWriteSensitive.isSelectLexicon("0")
        updateCustomWordView()
        updateStartDetectView()
        // 获取敏感词库列表
        mPresenter.getSensitiveLexicon(mWriteSensitive)
    }
    
    /**
     * Gets the presenter's list, replaces the adapter contents, and re-checks the start button
     * because a row may already be selected.
     */
    override fun showSensitiveLexicon(vos: List<SensitiveLexiconDto>) {
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
        updateStartDetectView()
    }
    
    override fun onClick(v: View) {
        // The two header toggles flip their own selected state and copy it into mWriteSensitive.
        // Only the other branch is guarded against fast double clicks.
        if (v == mSystemView) {
            mSystemView.isSelected = !mSystemView.isSelected
            if (mSystemView.isSelected) {
                mWriteSensitive.selectSystemLexicon()
            } else {
                mWriteSensitive.unSelectSystemLexicon()
            }
            updateStartDetectView()
            updateWriteAutoSensitive()
        } else if (v == mCustomView) {
            mCustomView.isSelected = !mCustomView.isSelected
            if (mCustomView.isSelected) {
                mWriteSensitive.selectCustomLexicon()
            } else {
                mWriteSensitive.unSelectCustomLexicon()
            }
            updateStartDetectView()
            updateWriteAutoSensitive()
        } else {
            if (Views.isFastDoubleClick(v)) return
            when (v.id) {
                R.id.modify           -> onClickModifyCustomLexicon()
                R.id.close            -> dismissAllowingStateLoss()
                R.id.cancel           -> dismissAllowingStateLoss()
                else -> {
                    // These two views are matched by identity because the when above handles only
                    // the modify, close and cancel ids.
                    if(v == mStartDetectView) {
                        startDetect()
                    } else if (v == mDetectOkView) {
                        resolveSensitive()
                    }
                }
            }
        }
    }
    
    private fun onClickModifyCustomLexicon() {
        // The result comes back in onActivityResult under the same request code.
        SensitiveLexiconCustomActivity.start(this, REQ_MODIFY_CUSTOM_LEXICON)
    }
    
    /**
     * Callback from SensitiveLexiconOtherDelegate. It maps ids "-1" and "0" to the system and
     * custom lexicons, and handles any other id as an extra lexicon by its dto.
     */
    override fun onSelectLexicon(isSelect: Boolean, dto: SensitiveLexiconDto) {
        if (dto.id == "-1") {
            if (isSelect) {
                mWriteSensitive.selectSystemLexicon()
            } else {
                mWriteSensitive.unSelectSystemLexicon()
            }
        } else if (dto.id == "0") {
            if (isSelect) {
                mWriteSensitive.selectCustomLexicon()
            } else {
                mWriteSensitive.unSelectCustomLexicon()
            }
        } else {
            if (isSelect) {
                mWriteSensitive.selectOtherLexicon(dto)
            } else {
                mWriteSensitive.unSelectOtherLexicon(dto.id)
            }
        }
        updateStartDetectView()
        updateWriteAutoSensitive()
    }
    
    private fun updateCustomWordView() {
        mCustomWordView.text = mWriteSensitive.getCustomLexiconString()
    }
    
    /**
     * Enabled when any lexicon is selected: a header toggle first, otherwise the first selected
     * row found in the adapter list.
     */
    private fun updateStartDetectView() {
        var enable = mSystemView.isSelected || mCustomView.isSelected
        if (!enable) {
            for (dto in mAdapter.getList()) {
                if (dto.isSelect) {
                    enable = true
                    break
                }
            }
        }
        
        mStartDetectView.isEnabled = enable
    }
    
    private fun updateWriteAutoSensitive() {
        // The parent's updateWriteSensitive call is passed to addTaskOnDetach instead of being run
        // here.
        addTaskOnDetach(Runnable { mAction.updateWriteSensitive() })
    }
    
    /** 开始检测 ***************************************************/
    
    private fun startDetect() {
        // The lexicon list and start button are hidden so that the inflated detection layout takes
        // their place.
        Views.gone(mRV, mStartDetectView)
        
        (mDetectViewStub.inflate() as ViewGroup).let { group ->
            mDetectScanView = group.findViewById(R.id.anim)
            mDetectIconView = group.findViewById(R.id.icon)
            mDetectResultView = group.findViewById(R.id.result)
            
            // One listener serves all five mode views: it moves the selected state from the
            // previous view to the clicked one and reads the mode from the view's Int tag.
            val listener = View.OnClickListener { v ->
                mLastReplaceView.isSelected = false
                mLastReplaceView = v
                mLastReplaceView.isSelected = true
                mReplaceMode = v.tag as Int
            }
            mModeIntervalView = group.findViewById(R.id.item1)
            mModeIntervalView.setOnClickListener(listener)
            mModeIntervalView.tag = 1
            // default select
            mModeIntervalView.isSelected = true
            mLastReplaceView = mModeIntervalView
            
            mModePingYinFirstView = group.findViewById(R.id.item2)
            mModePingYinFirstView.setOnClickListener(listener)
            mModePingYinFirstView.tag = 2
            
            mModePingYinView = group.findViewById(R.id.item3)
            mModePingYinView.setOnClickListener(listener)
            mModePingYinView.tag = 3
            
            mModeMosaicView = group.findViewById(R.id.item4)
            mModeMosaicView.setOnClickListener(listener)
            mModeMosaicView.tag = 4
            
            mModeHighlightView = group.findViewById(R.id.item5)
            // Tag 0 sends resolveSensitive down the highlight branch, which leaves the chapter
            // text unchanged.
            mModeHighlightView.tag = 0
            mModeHighlightView.setOnClickListener(listener)
            
            mDetectFinishView = group.findViewById(R.id.close)
            mDetectFinishView.setOnClickListener(this)
            mDetectCancelView = group.findViewById(R.id.cancel)
            mDetectCancelView.setOnClickListener(this)
            mDetectOkView = group.findViewById(R.id.ok)
            mDetectOkView.setOnClickListener(this)
            
            // The search runs through runIO. The sleep pads the run to at least 666ms so the scan
            // animation is visible: a 200ms search sleeps 466ms, while a 900ms search gives max(0,
            // -234) = 0 and does not sleep.
            object : FastTask<List<WordLocation>>() {
                override fun task(): List<WordLocation> {
                    val start = System.currentTimeMillis()
                    val content = mAction.writeChapter.content
                    val keyword = mWriteSensitive.prepareKeyword()
                    val results = mWriteSensitive.findWords(content, keyword)
                    mSensitiveResults = results
                    Thread.sleep(max(0L, 666 - (System.currentTimeMillis() - start)))
                    return results
                }
            }.runIO(object : FastTask.Result<List<WordLocation>>() {
                override fun success(result: List<WordLocation>) {
                    // Results that arrive after the dialog is no longer active are dropped so that
                    // no detached views are touched.
                    if (!isActive()) return
                    (mDetectScanView.parent as View).visibility = View.GONE
                    // With no matches only the finish view is offered. With matches the five mode
                    // choices and the cancel/OK row are shown.
                    if (result.isEmpty()) {
                        mDetectIconView.setImageResource(R.drawable._pic_no_senstive_words)
                        mDetectResultView.text = "本次检测，\n尚未发现敏感词…"
                        mDetectFinishView.visibility = View.VISIBLE
                    } else {
                        mDetectIconView.setImageResource(R.drawable._pic_senstive_words)
                        mDetectResultView.text = "本次检测，\n共发现敏感词 ${result.size}处"
                        (mDetectCancelView.parent as View).visibility = View.VISIBLE
                        Views.visible(mModeIntervalView, mModePingYinFirstView, mModePingYinView,
                            mModeMosaicView, mModeHighlightView,
                            mDetectCancelView.parent as View)
                    }
                }
    
                // Errors are forwarded to the dialog's own fail unless the dialog is no longer
                // active.
                override fun fail(error: Throwable, info: String) {
                    if (!isActive()) return
                    this@WriteDetectSensitiveDialog.fail(error, info)
                }
            }, this)
        }
    }
    
    companion object {
        
        /**
         * Request code for the custom lexicon editor launched by onClickModifyCustomLexicon.
         */
        private const val REQ_MODIFY_CUSTOM_LEXICON = 10
        
        fun newInstance() = WriteDetectSensitiveDialog()
        
    }
    
    override fun layoutResId() = R.layout.dialog_detect_sensitive
    
    override fun getAnim() = R.style.DialogAnimation_FromBottom
    
    /** 解决敏感词 */
    private fun resolveSensitive() {
        // Highlight mode builds one BackgroundHighlight per match from its start and end, in skin
        // colour _editSensitiveBg, hands the list to the parent and closes.
        if (mReplaceMode == 0) {
            // 高亮敏感词
            val color = Skins.color(R.color._editSensitiveBg)
            val background = ArrayList<BackgroundHighlight>(mSensitiveResults.size)
            for (location in mSensitiveResults) {
                val start = location.start
                val end = location.end
                background.add(BackgroundHighlight(color, start, end))
            }
            mAction.setContentHighlight(background)
            dismissAllowingStateLoss()
        } else {
            // Rewrite modes build the filtered text off the main thread, store it for the chapter
            // through ChapterManager.modify, and post EventRefreshChapter so chapter views reload.
            object : FastTask<Ignore>() {
                override fun task(): Ignore {
                    val chapterId = mAction.writeChapter.chapterId
                    val content = mAction.writeChapter.content
                    val replaced: String = when (mReplaceMode) {
                        1    -> SensitiveWordFilter.filterByInterval(content, mSensitiveResults, "-")
                        2    -> SensitiveWordFilter.filterByPingYinFirst(content, mSensitiveResults)
                        3    -> SensitiveWordFilter.filterByPingYin(content, mSensitiveResults)
                        4    -> SensitiveWordFilter.filterByReplace(content, mSensitiveResults, "*")
                        else -> content
                    }
                    ChapterManager.modify(chapterId, null, replaced, null)
                    Events.post(EventRefreshChapter(chapterId))
                    return Ignore.instance
                }
            }.runIO(object : FastTask.Result<Ignore>() {
                // start and stop show and hide the loading dialog around the whole rewrite, on
                // both success and failure.
                override fun start() {
                    showLoadingDialog()
                }
                
                override fun success(places: Ignore) {
                    if (!isActive()) return
                    dismissAllowingStateLoss()
                }
                
                override fun fail(error: Throwable, info: String) {
                    if (!isActive()) return
                    this@WriteDetectSensitiveDialog.fail(error, info)
                }
                
                override fun stop() {
                    hideLoadingDialog()
                }
            }, this)
        }
    }
    
    override fun onDetach() {
        super.onDetach()
        // The WriteSensitive created in onAttach is destroyed here, at the end of the attach
        // cycle.
        mWriteSensitive.destroy()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the custom editor refreshes the custom word text. Other
        // request codes and results are ignored.
        if (requestCode == REQ_MODIFY_CUSTOM_LEXICON && resultCode == Activity.RESULT_OK) {
            // 更新展示的敏感词
            updateCustomWordView()
        }
    }
    
}
