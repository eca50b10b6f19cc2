/*
 * Checks the text of a WriterEditText for corrections and marks each suggested change as a
 * clickable highlight. Text handed to detect is processed on one background thread: it is split
 * into batches of at most BATCH_LENGTH characters with a few characters of neighbouring context,
 * each batch is sent to the correction API or read from a disk cache, and each revision becomes a
 * CorrectHighlight posted to the editor. A small badge on the right of rootView shows a spinning
 * scan icon while a run is active, then the total number of highlights, or a warning icon.
 * mFragmentMoment works as a run stamp: detect sets it, discardFragment zeroes it, and background
 * work stops at its next check once the stamp no longer matches. Tapping a highlight opens a
 * WriteCorrectPanelView whose edits go back to the editor, and destroy tears the badge, panel,
 * debounce and thread down.
 */
package com.weldalin.mogu.data.doo

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.exception.ApiException
import com.sellarel.fdroid.utils.L
import com.sellarel.fdroid.utils.T
import com.sellarel.writer.edit.WriterEditText
import com.sellarel.writer.highlight.BackgroundHighlight
import com.sellarel.writer.highlight.Highlight
import com.sellarel.writer.highlight.OnHighlightFocusListener
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.TextCorrectDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.rxjava.Debounce
import com.weldalin.mogu.tool.view.WriteCorrectPanelView
import com.weldalin.mogu.tool.view.skin.view.SkinImageView
import com.zchu.rxcache.LruDiskCache
import com.zchu.rxcache.diskconverter.SerializableDiskConverter

import java.util.concurrent.Executors

import ren.yale.android.cachewebviewlib.utils.MD5Utils

/**
 * 自动纠错检测：将文本分批发送到纠错接口，把返回的修改建议标记为高亮，点击高亮可在纠错面板中修改。
 * 文本框右侧显示检测状态和纠错数量。
 */
class WriteCorrectDetector(
    private var fragmentAction: FragmentAction,
    private val rootView: ViewGroup,
    val writer: WriterEditText,
) {
    /**
     * Badge that holds mCountView and mScanView stacked in the centre; only one of the two is made
     * visible at a time by onStartDetect and onStopDetect.
     */
    private val mWrapper: FrameLayout
    private val mCountView: TextView
    private val mScanView: ImageView
    /**
     * API results stored on disk under the MD5 of the exact request text, so a batch whose text
     * and context are unchanged reuses the old result and skips both the request and the QPS
     * pause.
     */
    private val mCorrectCache: LruDiskCache
    /**
     * 纠错面板，处理高亮的聚焦和离开
     */
    private val mCorrectView: CorrectPanel = CorrectPanel()
    /**
     * Only the first call to detect runs at once; every later call goes through the 3000 ms
     * debounce.
     */
    private var mFirstDetect = true
    /**
     * The stamp is read when the debounce fires, not when the text was queued, so a
     * discardFragment in between makes the pending text be dropped.
     */
    private val mDebounce: Debounce = Debounce(3000) {
        // 防抖后交给 pool 检测
        val fragmentMoment = mFragmentMoment
        if (fragmentMoment != 0L) {
            pool.submit(Runnable {
                detectByBatch(it as String, fragmentMoment)
            })
        }
    }
    /**
     * Written on the main thread in onStopDetect and read by the badge click handler.
     */
    private var mCorrectCount = 0
    /**
     * Non-null means the last run failed; detectByBatch clears it at the start of each run.
     */
    private var mError: String? = null
    /**
     * Nothing in this class sets it back to false, so once the limit is hit every later run
     * returns at once and the badge keeps the warning icon.
     */
    private var mUsableWordsLimit = false // 已达累计检测字数上限
    // 单线程执行：上一次检测处理完成后再处理下次检测
    private val pool = Executors.newSingleThreadExecutor()
    /**
     * Parent of the editor; the correction panel is attached to and removed from this view.
     */
    private var container: ViewGroup

    init {
        val dir = AppFileManager.cacheDir("correct")
        // Cache version 1 with a size cap of 52428800 bytes (50 MiB).
        mCorrectCache = LruDiskCache(SerializableDiskConverter(), dir, 1, 52428800L)

        val context = rootView.context
        mWrapper = FrameLayout(context).apply {
            minimumWidth = SizeKit.dp2px(28f)
            background = DrawableKit.bg(SizeKit.dp10, Skins.color(R.color._editFloatLayer))
        }
        mCountView = TextView(context).apply {
            textSize = 9f
            gravity = Gravity.CENTER
            setTextColor(Skins.color(R.color._obvious))
            setPadding(SizeKit.dp8, 0, SizeKit.dp8, 0)
        }
        mWrapper.addView(mCountView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        })
        mScanView = SkinImageView(context)
        mWrapper.addView(mScanView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
        // RelativeLayout params with ALIGN_PARENT_RIGHT, so rootView is expected to be a
        // RelativeLayout for the badge to sit at the right edge, 20dp high with a 16dp right
        // margin.
        rootView.addView(mWrapper, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                SizeKit.dp20
        ).apply {
            rightMargin = SizeKit.dp16
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })

        container = writer.parent as ViewGroup
        // The badge click reports state in priority order: word limit reached, then last error,
        // then the count if it is showing, else a note that checking is still running.
        mWrapper.setOnClickListener {
            if (mUsableWordsLimit) {
                showUsableWordsLimit(context)
            } else if (mError != null) {
                PromptDialog.newInstance("检测失败", mError).show(fragmentAction.fragmentManager())
            } else if (Views.isVisible(mCountView)) {
                T.showS(context, "共有${mCorrectCount}处纠错")
            } else {
                T.showS(context, "纠错检测中...")
            }
        }
    }

    /**
     * Picks the limit dialog by membership: when Master.isVip(5) holds only a prompt is shown;
     * otherwise, if Master.isVip() holds, confirming opens WebPage.startTask, and for everyone
     * else confirming opens WebPage.startMember.
     */
    private fun showUsableWordsLimit(context: Context) {
        when {
            Master.isVip(5) -> {
                PromptDialog.newInstance("检测字数已达上限", "自动纠错检测字数已达上限，内容未全部检测，请明日再试")
                    .show(fragmentAction.fragmentManager())
            }
            Master.isVip() -> {
                ConfirmDialog.newInstance("检测字数已达上限", "自动纠错检测字数已达上限，内容未全部检测，提升会员等级获得更多字数", "知道了", "提升等级")
                    .setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(text: String, confirmed: Boolean) {
                            if (confirmed) {
                                WebPage.startTask(context)
                            }
                        }
                    })
                    .show(fragmentAction.fragmentManager())
            }
            else -> {
                // 普通用户，提示充值增加功能次数
                ConfirmDialog.newInstance("检测字数已达上限", "自动纠错检测字数已达上限，内容未全部检测，充值员获得更多字数", "知道了", "充值会员")
                    .setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(text: String, confirmed: Boolean) {
                            if (confirmed) {
                                WebPage.startMember(context)
                            }
                        }
                    })
                    .show(fragmentAction.fragmentManager())
            }
        }
    }

    /**
     * The stamp is set only while it is zero, so successive calls share one stamp until
     * discardFragment; the first call captures it and submits straight to the pool.
     */
    fun detect(fragment: String) {
        if (mFragmentMoment == 0L) {
            mFragmentMoment = System.currentTimeMillis()
        }
        if (mFirstDetect) {
            mFirstDetect = false
            val fragmentMoment = mFragmentMoment
            pool.submit(Runnable {
                detectByBatch(fragment, fragmentMoment)
            })
        } else {
            mDebounce.input(fragment)
        }
    }

    /**
     * A zero stamp makes queued or running work stop at its next check and makes the debounce
     * callback skip; the next detect creates a fresh stamp. mFirstDetect stays false, so later
     * text is still debounced.
     */
    fun discardFragment() {
        mFragmentMoment = 0
    }

    /**
     * shutdown does not interrupt a running task; its loops check pool.isShutdown between batches
     * and return.
     */
    fun destroy() {
        rootView.removeView(mWrapper)
        mCorrectView.destroy()
        mDebounce.destroy()
        pool.shutdown()
    }

    /**
     * 当前检测批次片段时间
     */
    private var mFragmentMoment = 0L

    /**
     * BATCH_LENGTH is the capacity given to Values.splitByCapacity, and QPS_DELAY is the pause in
     * milliseconds after each network request, which allows about three requests per second.
     */
    companion object {
        /**
         * 每次批检测的最大长度
         */
        const val BATCH_LENGTH = 120

        /**
         * API 有 QPS 限制，需限制调用频率
         */
        const val QPS_DELAY = 333L
    }

    /**
     * 批检测：将内容分段依次检测，检测期间显示检测状态。
     */
    internal fun detectByBatch(fragment: String, fragmentMoment: Long) {
        // Drops runs that were queued for an older stamp or submitted after destroy.
        if (pool.isShutdown || mFragmentMoment != fragmentMoment) {
            return
        }
        if (mUsableWordsLimit) {
            // 已达字数上限，不再检测
            return
        }

        // Start time for the minimum-display rule in the finally block.
        val startDetectTime = System.currentTimeMillis()
        mError = null
        try {
            onStartDetect()

            detectWithHighlight(fragment, fragmentMoment)
        } catch (e: Exception) {
            // Code 5014 is treated as the word-count limit and is not shown as an error; any other
            // exception's message becomes mError for the badge click.
            if (e is ApiException && e.code == 5014) {
                onUsableWordsLimit()
            } else {
                mError = e.message
            }
            XLog.tag("WriteCorrectDetector").e("detectByBatch", e)
        } finally {
            // 确保 UI 检测提示最短 500ms
            val detectTime = System.currentTimeMillis() - startDetectTime
            // Keeps the spinner up for about 500 ms: a run that took 120 ms sleeps 380 ms more,
            // and a 0 ms run does not sleep. The sleep happens on the pool thread, so it also
            // delays the next queued run.
            if (detectTime in 1..500) {
                Thread.sleep(500 - detectTime)
            }
            // Called in finally, so the spinner is always replaced, even after an exception.
            onStopDetect()
        }
    }

    private fun onUsableWordsLimit() {
        mUsableWordsLimit = true
    }

    private fun onStartDetect() {
        // This runs on the pool thread, so the view changes are posted to the editor's UI thread.
        writer.post {
            mCountView.visibility = View.GONE
            mScanView.visibility = View.VISIBLE
            mScanView.setImageResource(R.drawable._icon_error_correct_scan)
            // One full turn every 500 ms, repeated until onStopDetect clears it.
            val animation = RotateAnimation(
                0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 500
                repeatMode = Animation.RESTART
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
            }
            mScanView.startAnimation(animation)
        }
    }

    /**
     * 检测完成或异常终止
     */
    private fun onStopDetect() {
        // On a limit or an error the count stays hidden and the scan icon changes to a warning.
        if (mUsableWordsLimit || mError != null) {
            writer.post {
                mScanView.clearAnimation()
                mScanView.setImageResource(R.drawable._icon_error_correct_warning)
            }
        } else {
            // The count covers every CorrectHighlight in the editor, not just this run's, and is
            // read on the main thread after the posted additions.
            writer.post {
                mCorrectCount = writer.highlightController.countHighlight(CorrectHighlight::class.java)
                mScanView.clearAnimation()
                mScanView.visibility = View.GONE
                mCountView.text = mCorrectCount.toString()
                mCountView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 自定义的高亮对象
     */
    class CorrectHighlight(color: Int, start: Int, end: Int) : BackgroundHighlight(color, start, end) {
        /**
         * Set in detectWithHighlight before the highlight is added, and read by
         * CorrectPanel.onFocus.
         */
        lateinit var revision: TextCorrectDto.RevisionBean
    }

    /**
     * 纠错面板的编辑操作：替换、删除或忽略高亮的内容
     */
    private inner class EditListener(val highlight: Highlight) : WriteCorrectPanelView.OnEditListener {
        /**
         * Uses the highlight's start and end at the moment of the edit, not the offsets it was
         * created with.
         */
        override fun onUpdate(updateText: String) {
            writer.replaceContent(highlight.start(), highlight.end(), updateText)
        }

        override fun onDelete(deleteText: String) {
            writer.replaceContent(highlight.start(), highlight.end(), "")
        }

        override fun onIgnore(ignoreText: String) {
            // Ignoring only removes the mark; the text is left unchanged.
            writer.highlightController.removeHighlight(highlight)
        }
    }

    private fun detectWithHighlight(fragment: String, fragmentMoment: Long) {
        if (pool.isShutdown || mFragmentMoment != fragmentMoment) {
            return
        }
        // Text with no countable words is not sent.
        if (WriteUtil.wordsCount(fragment) <= 0) { // 无效内容
            return
        }

        // 1. 分批检测：短文不剪，长文限制120个字一检测
        val batches = Values.splitByCapacity(fragment, BATCH_LENGTH)

        // 考虑到检测网络接口的限制，截取 fragment 过程需考虑上下文。
        for (i in batches.indices) {
            if (pool.isShutdown || mFragmentMoment != fragmentMoment) {
                return
            }
            // 当前段落
            var text = batches[i]
            // Adds context around each batch. For batches A, B, C: A is sent with
            // Values.substring(B, 4) appended; B gets the last 4 characters of A in front and
            // Values.substring(C, 4) after; C gets only the last 4 of B in front. This changes the
            // cache key as well.
            if (i == 0) {
                if (i + 1 < batches.size) {
                    // 第一段时附加下一段开头的内容作为下文
                    text += Values.substring(batches[i + 1], 4)
                }
            } else {
                val last = batches[i - 1]
                val substring = last.substring(last.length - 4)
                text = "$substring$text"
                // 除了第一段，其余的都附加下文
                if (i + 1 < batches.size) {
                    text += Values.substring(batches[i + 1], 4)
                }
            }

            // 2. 网络检测过程
            //  优先显示上次检测的结果
            val cacheKey = MD5Utils.getMD5(text, false)
            val data: TextCorrectDto
            val hasCached: Boolean
            // A cached result is used as is, and hasCached also skips the QPS pause at the end of
            // the loop.
            if (mCorrectCache.containsKey(cacheKey)) {
                hasCached = true
                data = mCorrectCache.load<TextCorrectDto>(cacheKey, TextCorrectDto::class.java).data
            } else {
                hasCached = false
                var result: TextCorrectDto? = null
                // Code 5019 is treated as rate limiting: sleep QPS_DELAY and retry with no attempt
                // limit. Any other exception leaves the loop and ends the whole run in
                // detectByBatch.
                while (true) {
                    try {
                        result = Api.write().textCorrect(text)
                        break
                    } catch (e: ApiException) {
                        if (e.code != 5019) {
                            throw e
                        }
                    }
                    // QPS 限制重新检测
                    Thread.sleep(QPS_DELAY)
                }
                // The result is saved before highlighting, so the next run with the same text and
                // context reads it from disk.
                mCorrectCache.save(cacheKey, result)
                data = result!!
            }

            // 3. 标记高亮过程：存在上下句覆盖问题，如 ABCD --> 1：ABC(start=0) 2：BCD（start=..）
            val sentence = data.corrected_sentences[0]
            // Only the first entry of corrected_sentences is used, and only when it has revisions.
            if (Lists.ok(sentence.revisions)) { // 确保有修改结果才继续标记高亮
                val sentenceTxt = sentence.source_sent
                val content = writer.text.toString()
                // 4. 绘制高亮 检测到的上下文范围
                // 如果存在上下文重复的情况。那么每次检测到相同字段需要计算一次新的起始位置，而不是从头开始。
                var sentence_start = -1 // 兼容有上下文字段情况，开始查找坐标
                // Every occurrence of source_sent in the full editor text gets its own set of
                // highlights. The search starts at -1, which indexOf treats as 0, and resumes
                // after each match; for "ab" in "abxab" that gives matches at 0 and 3.
                while (true) {
                    sentence_start = content.indexOf(sentenceTxt, sentence_start)
                    if (sentence_start == -1) {
                        break
                    }
                    val highlights = ArrayList<Highlight>(sentence.revisions.size)

                    // 4.1 绘制背景高亮
                    sentence.revisions.forEach {
                        // 4.1.1 限制格式标点符号。
                        if (it.error_desc_sm_zh == "修改标点") {
                            // 标点修改不显示
                            return@forEach
                        }

                        /* !!!! 重要：如果不满足上面的常规判定，则需额外加上文字长度判断，因为整段内容刚开始的是上次内容，末尾为下次的内容 */
                        // 4.1.2 分多段检测时，开头和末尾可能包含上下文的数据
                        if (batches.size > 1) {
                            // 比如当前是 batch 2，上文是 batch 1 的下文，那么检测到 batch 1 的上文显然是错误的结果。
                            // 4.1.2.1 忽略当前段落的上文检测结果（batch 1）
                            if (it.position == sentence.sent_start) {
                                // With several batches, a revision starting exactly at sent_start
                                // is taken to belong to the prepended context and is skipped.
                                return@forEach
                            }

                            // 4.1.2.2 如果当前结果在最后一个字段段落（我们附带了下文而导致的干扰），则会显示为当前字段的下文（batch N+1 是 batch N 的下文）
                            if (it.position + it.length == sentence.sent_length) {
                                // A revision ending exactly at sent_length is taken to belong to
                                // the appended context and is skipped.
                                return@forEach
                            }
                        }

                        // 位置取句子中的一截
                        val highlightStart = it.position + sentence_start
                        // Revision offsets are relative to source_sent and are shifted by the
                        // match offset: a match at 50 with position 3 and length 2 gives the range
                        // 53..55.
                        val highlightEnd = it.position + it.length + sentence_start
                        // 4.1.3 检测结果如果存在上下句覆盖问题。导致 CorrectHighlight 多个重复。
                        // 第一句：  op    它1    显得不错。
                        // 第二句：        它1的  显得挺好
                        // 那么很大程度上就会有多个高亮范围一样的 CorrectHighlight
                        val highlight = CorrectHighlight(
                            Skins.color(R.color._obviousTranslucence),
                            highlightStart,
                            highlightEnd
                        )

                        // DELETE 时把修正的第一项设为原文中被删除的内容
                        if (it.edit_type == "DELETE") {
                            // For DELETE, correction[0] is overwritten with the editor text in the
                            // highlight range, which the panel shows as the text to remove.
                            it.correction[0] = content.substring(highlight.start(), highlight.end())
                        }
                        highlight.revision = it

                        // 4.2 点击高亮时弹出纠错面板
                        highlight.setClickListener(mCorrectView)

                        highlights.add(highlight)
                    }

                    // 4.3 在主线程添加高亮
                    writer.post {
                        // The list is built on the pool thread and added on the UI thread; it is
                        // posted even when every revision was filtered out.
                        writer.highlightController.addHighlight(highlights, true)
                    }

                    // 从本句之后继续查找
                    sentence_start += sentenceTxt.length
                }
            }

            // 发起了网络请求，需限制调用频率
            if (!hasCached) {
                // Cached batches skip the pause, so only real requests are throttled.
                Thread.sleep(QPS_DELAY)
            }
        }
    }

    /**
     * Highlight focus listener shared by all CorrectHighlights; it keeps at most one reference to
     * an open panel.
     */
    private inner class CorrectPanel : OnHighlightFocusListener {
        private var mPanelView: WriteCorrectPanelView? = null

        /**
         * Only UPDATE and DELETE revisions open a panel; any other edit_type does nothing. The
         * panel is attached to container at the given position, the error description is shown as
         * a toast, and the panel is filled with either the correction list or the deleted text.
         */
        override fun onFocus(h: Highlight, position: IntArray) {
            L.d("devtester", "聚焦 highlight:$h")
            val highlight = h as CorrectHighlight
            when (highlight.revision.edit_type) {
                "UPDATE", "DELETE" -> {
                    // 弹窗过程。要在编辑区域显示弹窗
                    writer.hideInsertion()
                    mPanelView = WriteCorrectPanelView(container.context).apply {
                        setEditListener(EditListener(h))
                        attach(container, position[0], position[1])
                        highlight.revision.correction.forEach {
                            L.d("devtester", "可纠正:$it highlight:$highlight")
                        }
                        T.showS(container.context, highlight.revision.error_desc_zh)
                        // 设置纠正文本
                        if (highlight.revision.edit_type == "UPDATE") {
                            setCorrectUpdate(highlight.revision.correction)
                        } else {
                            // DELETE 状态，Correct 应该填实际内容（被删除的字段）
                            setCorrectDelete(highlight.revision.correction[0])
                        }
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Closes the panel, if one is open, when the highlight loses focus.
         */
        override fun onLeave(h: Highlight) {
            L.d("devtester", "离开 highlight:$h")
            mPanelView?.apply {
                container.removeView(this)
                mPanelView = null
            }
        }

        /**
         * Same removal as onLeave, called from the detector's destroy.
         */
        fun destroy() {
            mPanelView?.apply {
                container.removeView(this)
                mPanelView = null
            }
        }
    }
}
