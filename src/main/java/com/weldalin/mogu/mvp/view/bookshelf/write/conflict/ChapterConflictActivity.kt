/*
 * Shows a chapter whose local and server versions conflict and lets the user keep one of them. The
 * chapter id comes from the launching intent, and init asks the presenter for the chapter, which
 * comes back through showChapter. showChapter stores the value object and renders title and
 * content, marking their differences in a background task. The local and server buttons send that
 * stored object to the presenter. The presenter then calls callbackResolveConflict, which closes
 * the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.conflict

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.graphics.Color
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.base.uitl.DiffMatchPatch
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.ChapterConflictVo
import com.weldalin.mogu.mvp.presenter.bookshelf.write.conflict.ChapterConflictContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.conflict.ChapterConflictPresenter
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.write.DeleteSpan

/**
 * Implementing (View) -> Unit lets every button share one click handler, registered as
 * this::invoke.
 */
class ChapterConflictActivity : BaseActivity<ChapterConflictContract.View, ChapterConflictContract.Presenter, Any>(), ChapterConflictContract.View, (View) -> Unit {
    private var mChapterId: Long = 0
    /**
     * Stays null until showChapter runs, so taps on local or server before then are ignored.
     */
    private var mChapterConflictVo: ChapterConflictVo? = null

    private lateinit var mTitleView: TextView
    private lateinit var mContentView: TextView

    override fun initPresenter(): ChapterConflictContract.Presenter {
        return ChapterConflictPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mChapterId = intent.getLongExtra("chapterId", 0)
        // Returns before the layout is inflated when finishWhenEmpty reports the id as empty.
        if (finishWhenEmpty(mChapterId)) return
        setContentView(R.layout.activity_chapter_conflict)
    }

    override fun initView() {
        findViewById<View>(R.id.close).setOnClickListener(this::invoke)

        mTitleView = findViewById(R.id.title)
        mContentView = findViewById(R.id.content)

        findViewById<View>(R.id.info).setOnClickListener(this::invoke)
        findViewById<View>(R.id.local).setOnClickListener(this::invoke)
        findViewById<View>(R.id.server).setOnClickListener(this::invoke)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // The result arrives asynchronously through showChapter, not as a return value.
        mPresenter.getChapter(mChapterId)
    }

    override fun invoke(v: View) {
        // Drops repeated taps on the same view, so one resolve request is not sent twice.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.close -> {
                onBackPressed()
            }
            R.id.info -> {
                val dialog = ChapterConflictInfoDialog.newInstance()
                dialog.show(supportFragmentManager)
            }
            // The local button passes false and the server button passes true to the presenter.
            R.id.local -> resolveConflict(false)
            R.id.server -> resolveConflict(true)
        }
    }

    private fun resolveConflict(resolveType: Boolean) {
        val vo = mChapterConflictVo
        if (vo == null) {
            return
        }
        mPresenter.resolveConflict(vo, resolveType)
    }

    override fun showChapter(vo: ChapterConflictVo) {
        mChapterConflictVo = vo
        // A null server title means there is nothing to compare, so the local title is shown
        // without highlighting.
        if (vo.serverTitle == null) {
            mTitleView.text = vo.title
        } else {
            // The text is set later, when the background diff finishes.
            calcDiffContent(vo.title, vo.serverTitle) { mTitleView.text = it }
        }
        if (vo.serverContent == null) {
            mContentView.text = vo.content
        } else {
            calcDiffContent(vo.content, vo.serverContent) { mContentView.text = it }
        }
    }

    override fun callbackResolveConflict() {
        // Marks the resolution as successful before leaving the screen.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    /**计算编辑差异时的颜色*/
    private fun calcDiffContent(localContent: String, serverContent: String, cb: (Spannable) -> Unit) {
        object : FastTask<Spannable>() {

            override fun task(): Spannable {
                val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                // 背景色-编辑
                val editBG = Color.parseColor("#D3FBE5")
                // 背景色-删除
                val deleteBG = Color.parseColor("#DAE0E6")
                // 字体色-删除
                val deleteFont = Color.parseColor("#FF7951")

                // 计算内容的差异
                val differ = DiffMatchPatch()
                // The server text is the base and the local text the target, so INSERT marks text
                // only in the local version and DELETE marks text only in the server version.
                val diffs = differ.diff_main(serverContent, localContent, false)

                val result = SpannableStringBuilder()
                for (diff in diffs) {
                    when (diff.operation!!) {
                        DiffMatchPatch.Operation.EQUAL -> result.append(diff.text)
                        DiffMatchPatch.Operation.INSERT -> {
                            result.append(diff.text)
                            // The span covers only the chunk just appended. For example, appending
                            // "abc" that brings the length to 10 spans positions 7 to 10.
                            result.setSpan(BackgroundColorSpan(editBG), result.length - diff.text.length, result.length, flag)
                        }
                        DiffMatchPatch.Operation.DELETE -> {
                            // Deleted server text is still shown, one character at a time, and
                            // each character gets its own one-character DeleteSpan.
                            diff.text.forEach {
                                result.append(it)
                                result.setSpan(DeleteSpan(deleteBG, deleteFont), result.length - 1, result.length, flag)
                            }
                        }
                    }
                }
                return result
            }
        }.runIO(object : FastTask.Result<Spannable>() {

            override fun success(span: Spannable) {
                // The result is dropped if the activity is no longer active, so views of a closing
                // screen are not updated.
                if (isActive()) {
                    cb(span)
                }
            }

            override fun fail(e: Throwable, msg: String) {
                if (isActive()) {
                    showError(msg)
                }
            }
        }, this)
    }

    override fun name(): String {
        return "章节同步冲突"
    }

    companion object {
        fun start(context: Context, chapterId: Long) {
            val intent = Intent(context, ChapterConflictActivity::class.java)
            intent.putExtra("chapterId", chapterId)
            context.startActivity(intent)
        }
    }
}
