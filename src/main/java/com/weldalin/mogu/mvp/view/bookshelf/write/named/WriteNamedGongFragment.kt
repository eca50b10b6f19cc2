/*
 * Shows a grid of generated names for one of three gong choices or a random one, next to a suffix
 * input and a suffix-random toggle. The name source and chapter action come from the enclosing
 * WriteNamedDialog in onCreate. The layout's children are wired by position in initView, and every
 * click goes through invoke, which updates the selection flags and then calls randomGenerate. That
 * method turns the flags into a number, asks WriteNamed for 24 names on a background task, and
 * shows them if the fragment is still attached.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.named

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.lxj.xpopup.util.KeyboardUtils
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.WriteNamed
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteNamedDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedHumanContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedHumanPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.view.recyclerview.GridItemDecoration

/**
 * Implementing (View)->Unit lets the fragment itself act as the click listener for every wired
 * view and be handed to the list delegate.
 */
class WriteNamedGongFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(), WriteNamedHumanContract.View, (View)->Unit {
    override fun initPresenter(): WriteNamedHumanContract.Presenter = WriteNamedHumanPresenter()

    private lateinit var mWriteNamed: WriteNamed
    private var mAction: WriteChapterAction? = null
    
    private lateinit var mGong1View: View   // 一宫
    private lateinit var mGong2View: View   // 二宫
    private lateinit var mGong3View: View   // 三宫
    private lateinit var mGongRandomView: View   // 宫随机

    private lateinit var mSuffixInputView: EditText // 字尾输入
    private lateinit var mSuffixRandomView: View    // 字尾随机
    
    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<String>
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the fragment is hosted under any other parent, so it must be a child
        // of WriteNamedDialog. Both values are read once here, before initView runs.
        val parent = this.parentFragment as WriteNamedDialog
        mAction = parent.writeChapterAction
        mWriteNamed = parent.writeNamed

        L.d("nodawang", "WriteNamedGongFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_gong, container, false)
    }

    /**
     * The child indexes must match the fragment_write_named_gong layout: 0 is the gong row, 1 the
     * suffix row, 3 the result list and 4 the refresh button. Index 2 is not touched.
     */
    override fun initView(rootView: View) {
        val rootLayout = rootView as ViewGroup
        // 1.宫
        val flowLayout = rootLayout.getChildAt(0) as ViewGroup
        mGong1View = flowLayout.getChildAt(1)
        // Gong 1 starts selected, so the first batch is generated with gong 1.
        mGong1View.isSelected = true
        mGong1View.setOnClickListener(this)
        mGong2View = flowLayout.getChildAt(2)
        mGong2View.setOnClickListener(this)
        mGong3View = flowLayout.getChildAt(3)
        mGong3View.setOnClickListener(this)
        mGongRandomView = flowLayout.getChildAt(4)
        mGongRandomView.setOnClickListener(this)
        // 2.字尾
        val layout = rootLayout.getChildAt(1) as ViewGroup
        mSuffixInputView = layout.getChildAt(1) as EditText
        // The watcher keeps the two suffix views opposite to each other. Non-empty text selects
        // the input and clears the random toggle, and emptying the text selects the random toggle
        // again.
        mSuffixInputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                mSuffixInputView.isSelected = s.isNotEmpty()
                mSuffixRandomView.isSelected = !mSuffixInputView.isSelected
            }
        })
        mSuffixRandomView = layout.getChildAt(2)
        mSuffixRandomView.isSelected = true
        mSuffixRandomView.setOnClickListener(this)
        // 3.results
        mAdapter = FAdapter<String>()
        // The delegate receives this same function, so any callback it makes also lands in invoke.
        mAdapter.register(String::class.java, WriteNamedDelegate(this))
        mRV = rootLayout.getChildAt(3) as RecyclerView
        mRV.layoutManager = GridLayoutManager(context, 3)
        mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
        mRV.adapter = mAdapter
        // 4.换一批
        rootLayout.getChildAt(4).run {
            setOnClickListener(this@WriteNamedGongFragment)
            // Simulating a click runs invoke with the refresh view. That view matches no branch,
            // so the call goes straight to randomGenerate and fills the list when the fragment is
            // first shown.
            callOnClick()
        }
    }

    override fun init(initData: Any?, e: Throwable?) {
    }

    /**
     * The keyboard is hidden first. A gong branch changes the flags only when the tapped view is
     * not already selected, which keeps exactly one of the four selected. The method regenerates
     * in every case, so the refresh button or an already selected option still gives a new batch.
     */
    override fun invoke(v: View) {
        closeInput()
        if (v === mGong1View) {
            if (!mGong1View.isSelected) {
                mGong1View.isSelected = true
                mGong2View.isSelected = false
                mGong3View.isSelected = false
                mGongRandomView.isSelected = false
            }
        } else if (v === mGong2View) {
            if (!mGong2View.isSelected) {
                mGong1View.isSelected = false
                mGong2View.isSelected = true
                mGong3View.isSelected = false
                mGongRandomView.isSelected = false
            }
        } else if (v === mGong3View) {
            if (!mGong3View.isSelected) {
                mGong1View.isSelected = false
                mGong2View.isSelected = false
                mGong3View.isSelected = true
                mGongRandomView.isSelected = false
            }
        } else if (v === mGongRandomView) {
            if (!mGongRandomView.isSelected) {
                mGong1View.isSelected = false
                mGong2View.isSelected = false
                mGong3View.isSelected = false
                mGongRandomView.isSelected = true
            }
        } else if (v === mSuffixRandomView) {
            if (!mSuffixRandomView.isSelected) {
                // Clearing the text also fires the watcher, which already sets these same two
                // flags.
                mSuffixInputView.setText(null)
                mSuffixInputView.isSelected = false
                mSuffixRandomView.isSelected = true
            }
        }
        randomGenerate()
    }
    
    private fun closeInput() {
        KeyboardUtils.hideSoftInput(mSuffixInputView)
    }

    private fun randomGenerate() {
        object: FastTask<List<String>>() {
            override fun task(): List<String> {
                // Selected gong views map to their number, so gong 2 gives 2, and the random view
                // gives 0.
                val gong: Int = if (mGong1View.isSelected)
                    1
                else
                    if (mGong2View.isSelected)
                        2
                    else
                        if (mGong3View.isSelected) 3 else 0
                return mWriteNamed.namedGong(gong, 24)
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(result: List<String>) {
                // The result arrives asynchronously, so the adapter is only updated if the
                // fragment has not been detached in the meantime.
                if (!isDetached)
                    mAdapter.showList(result)
            }

            override fun fail(error: Throwable, info: String) {
                if (!isDetached)
                    this@WriteNamedGongFragment.fail(error, info)
            }
        }, this)
    }
    
    companion object {
        /**
         * No arguments are set here, because all data comes from the parent dialog in onCreate.
         */
        fun newInstance(): WriteNamedGongFragment {
            return WriteNamedGongFragment()
        }
    }
}
