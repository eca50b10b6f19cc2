/*
 * Binds the asynchronously inflated writing screen to WriteChapterFragment. It finds views, mostly
 * by child position, stores them in the fragment's fields, and routes click, scroll, editor-action
 * and selection events back to the fragment. Title and content edits flow through Rx observables:
 * each change is reported at once, and a save runs after one second without further change, until
 * the fragment is destroyed. Once the views are bound, it applies the current writing settings and
 * posts PostRunnable, so panel switching and chapter loading start after layout. The helper
 * classes get this listener and reach the fragment through its fragment property.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.doo.WriteTyping
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteSymbolDelegate
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.rxview.RxTextView
import com.trello.rxlifecycle3.android.FragmentEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

internal class InflateFinishedListener(
        val fragment: WriteChapterFragment
) : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup) {
        // Without a context, which happens when the fragment is detached, nothing below runs and
        // the view fields stay unset.
        val context = fragment.context ?: return
        // Here and below, views are found by child index, so reordering the layout's children
        // changes which view each field receives; the root is the first child once system-window
        // padding is applied.
        fragment.mRootView = Views.fitsSystemWindowPadding(view as ViewGroup).getChildAt(0) as ViewGroup

        // ContentBody
        fragment.mFloatLayout = fragment.mRootView.getChildAt(2) as ViewGroup
        fragment.mWordsView = fragment.mFloatLayout.getChildAt(0) as TextView
        fragment.mWordsSelectedView = fragment.mRootView.getChildAt(3) as TextView
        fragment.mScrollView = fragment.mRootView.findViewById(R.id.scroll)
        // The fragment itself handles scroll events and the clicks registered below.
        fragment.mScrollView.setOnScrollEventListener(fragment)
        fragment.mScrollDirection = fragment.mRootView.findViewById(R.id.scrollDirection)
        fragment.mScrollDirection.setOnClickListener(fragment)
        // ContentBody / ScrollContent
        fragment.mTitleView = fragment.mScrollView.getChildAt(0).findViewById(R.id.title)
        // Pressing Next in the title jumps to the start of the content.
        fragment.mTitleView.setOnEditorActionListener(EditorActionListener(this))
        fragment.mTitleWatcher = RxTextView.textChanges(fragment.mTitleView)
        // doOnNext passes every keystroke on immediately, while the debounce holds the save until
        // the title has stayed unchanged for one second; the subscription ends at DESTROY.
        fragment.mTitleWatcher.doOnNext(InputTitleConsumer(this))
                .debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(fragment.getLifecycle(FragmentEvent.DESTROY))
                .subscribe(SaveTitleResult(this))

        // Editor
        fragment.mEditorListener = fragment.EditorListener()
        // ContentBody / ScrollContent
        fragment.mContentView = fragment.mScrollView.getChildAt(0).findViewById(R.id.content)
        fragment.mContentView.setOperationListener(fragment.mEditorListener)
        // This is created before the content watcher because TypingObservable's attach and detach
        // hooks call into mWriteTyping.
        fragment.mWriteTyping = WriteTyping(fragment.mContentView)
        fragment.mContentWatcher = TypingObservable(this, fragment.mContentView)
        fragment.mContentWatcher.doOnNext(InputContentConsumer(this))
                .debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(fragment.getLifecycle(FragmentEvent.DESTROY))
                .subscribe(SaveContentResult(this))
        // SelectionText
        fragment.mSelectionListener = fragment.SelectionListener()
        fragment.mContentView.run {
            setIndent(WriteSetup.composingIndent)
            setDoubleLine(WriteSetup.composingParagraphLine)
            setTrimSpace(WriteSetup.composingSpace)
            // Extra spacing is 16 pixels per unit of editLineSpace with a multiplier of 1; for
            // example, a value of 2 adds 32 pixels between lines.
            setLineSpacing(16 * WriteSetup.editLineSpace, 1f)
            setOnSelectListener(fragment.mSelectionListener)
        }

        // Panel
        fragment.mPanelView = fragment.mRootView.findViewById(R.id.panel)
        fragment.mQuickInputLayout = fragment.mPanelView.getChildAt(1) as ViewGroup
        fragment.mQuickInputLayout.run {
            getChildAt(0).setOnClickListener(fragment)// 收起
            getChildAt(2).setOnClickListener(fragment)// 编辑
            // 快捷输入列表
            fragment.mQuickInputRV = getChildAt(1) as RecyclerView
            fragment.mQuickInputRV.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
        }
        // 工具栏
        val toolbarLayout = fragment.mPanelView.getChildAt(2) as ViewGroup
        // 工具栏功能 - 写作设置
        fragment.mSetupView = toolbarLayout.findViewById<View>(R.id.setup).apply {
            setOnClickListener(fragment)
        }
        // 工具栏功能 - 快捷输入
        fragment.mQuickInputView = toolbarLayout.findViewById<View>(R.id.quickInput).apply {
            setOnClickListener(fragment)
        }
        // 工具栏功能 - 添加快捷输入
        toolbarLayout.findViewById<View>(R.id.add).setOnClickListener(fragment)
        // 工具栏功能 - 写作符号
        fragment.mSymbolAdapter = FAdapter(AppCacheHolder.getWriteSymbolList(context))
        // Each String in the cached symbol list is shown through WriteSymbolDelegate, which is
        // given the fragment.
        fragment.mSymbolAdapter.register(String::class.java, WriteSymbolDelegate(fragment))
        fragment.mSymbolRV = toolbarLayout.getChildAt(3) as RecyclerView
        fragment.mSymbolRV.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = fragment.mSymbolAdapter
        }

        // With every field bound, the stored settings are applied to the new views; these calls
        // rely on the assignments above.
        fragment.updateFunShareDisplay()
        fragment.updateFunQuickInput()
        fragment.updateFunWriteSymbol()
        fragment.updateFunKeepLight()
        fragment.updateComposing()
        fragment.updateWriteCorrect(true)
        fragment.updateWriteSensitive(true)
        fragment.updateTextDetector()
        fragment.updateEditTextFont()
        fragment.updateEditTextSize()
        fragment.updateEditTextColor()
        fragment.updateEditUnderline()
        fragment.updateEditLineSpace()
        fragment.updateEditPadding()

        // view 都测绘完成后再执行
        fragment.mRootView.post(PostRunnable(this))
    }
}
