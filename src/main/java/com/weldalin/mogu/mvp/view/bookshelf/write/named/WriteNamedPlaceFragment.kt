/*
 * Lets the user pick a place-name style (east, west, fantasy or random) and an optional suffix,
 * then generates 24 names in the background and shows them in a three-column grid. onCreate takes
 * the chapter action and the WriteNamed generator from the parent dialog, and initView binds the
 * widgets by their child position. Each click goes through invoke, which updates the selection and
 * then calls randomGenerate. The chosen options are kept only in the views' isSelected flags,
 * which randomGenerate reads to build the generator arguments.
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
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.recyclerview.GridItemDecoration

/**
 * 地点起名
 */
class WriteNamedPlaceFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(),
        WriteNamedHumanContract.View, Function1<View, Unit> {
    /**
     * Takes no arguments; all inputs come from the parent dialog in onCreate.
     */
    companion object {
        fun newInstance() = WriteNamedPlaceFragment()
    }

    /** 章节编辑行为 */
    private var mAction: WriteChapterAction? = null
    /**
     * Assigned in onCreate and used by every generation call.
     */
    private lateinit var mWriteNamed: WriteNamed

    /**
     * Place-style buttons: invoke keeps exactly one of the four selected, and randomGenerate maps
     * that one to a place code.
     */
    private lateinit var mPlaceEastView: View
    private lateinit var mPlaceWestView: View
    private lateinit var mPlaceFantasyView: View
    private lateinit var mPlaceRandomView: View
    /**
     * The input's isSelected flag means its text is non-empty and should be used as the suffix.
     */
    private lateinit var mSuffixInputView: EditText
    private lateinit var mSuffixRandomView: View


    private lateinit var mAdapter: FAdapter<String>
    private lateinit var mRV: RecyclerView

    override fun initPresenter() = WriteNamedHumanPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (parentFragment as WriteNamedDialog).let {
            mAction = it.writeChapterAction
            mWriteNamed = it.writeNamed
        }
        L.d("maplefox", "WriteNamedPlaceFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_place, container, false)
    }

    /**
     * Widgets are found by index, so the layout must keep this order: row 0 children 1 to 4 are
     * the place buttons; row 1 children 1 and 2 are the suffix input and the random-suffix toggle;
     * child 3 is the grid; child 4 is the regenerate trigger.
     */
    override fun initView(rootView: View) {
        rootView as ViewGroup
        (rootView.getChildAt(0) as ViewGroup).let {
            mPlaceEastView = it.getChildAt(1)
            mPlaceEastView.isSelected = true
            mPlaceEastView.setOnClickListener(this)
            mPlaceWestView = it.getChildAt(2)
            mPlaceWestView.setOnClickListener(this)
            mPlaceFantasyView = it.getChildAt(3)
            mPlaceFantasyView.setOnClickListener(this)
            mPlaceRandomView = it.getChildAt(4)
            mPlaceRandomView.setOnClickListener(this)
        }
        (rootView.getChildAt(1) as ViewGroup).let {
            mSuffixInputView = it.getChildAt(1) as EditText
            // The watcher uses mSuffixRandomView, which is assigned a few lines below, so no text
            // may reach the input before that assignment.
            mSuffixInputView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    // Typed text and the random suffix exclude each other, and emptying the input
                    // falls back to the random suffix.
                    mSuffixInputView.isSelected = s.isNotEmpty()
                    mSuffixRandomView.isSelected = !mSuffixInputView.isSelected
                }
            })
            mSuffixRandomView = it.getChildAt(2)
            mSuffixRandomView.isSelected = true
            mSuffixRandomView.setOnClickListener(this)
        }
        mAdapter = FAdapter<String>().also {
            it.register(String::class.java, WriteNamedDelegate(this))
        }
        mRV = rootView.getChildAt(3) as RecyclerView
        // The column count here must match the span count of 3 given to the decoration.
        mRV.layoutManager = GridLayoutManager(context, 3)
        mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
        mRV.adapter = mAdapter

        // Child 4 matches no branch in invoke, so clicking it only regenerates; callOnClick fills
        // the grid once at startup with the defaults east and random suffix.
        rootView.getChildAt(4).let {
            it.setOnClickListener(this)
            it.callOnClick()
        }
    }

    /**
     * Every click hides the keyboard and regenerates, even when the tapped option was already
     * selected.
     */
    override fun invoke(v: View) {
        closeInput()
        when (v) {
            mPlaceEastView -> if (!v.isSelected) {
                v.isSelected = true
                mPlaceWestView.isSelected = false
                mPlaceFantasyView.isSelected = false
                mPlaceRandomView.isSelected = false
                Views.visible(mSuffixInputView, mSuffixRandomView)
            }
            mPlaceWestView -> if (!v.isSelected) {
                v.isSelected = true
                mPlaceEastView.isSelected = false
                mPlaceFantasyView.isSelected = false
                mPlaceRandomView.isSelected = false
                Views.visible(mSuffixInputView, mSuffixRandomView)
            }
            mPlaceFantasyView -> if (!v.isSelected) {
                v.isSelected = true
                mPlaceEastView.isSelected = false
                mPlaceWestView.isSelected = false
                mPlaceRandomView.isSelected = false
                // Fantasy and random styles take no suffix, so the suffix controls are hidden.
                Views.gone(mSuffixInputView, mSuffixRandomView)
            }
            mPlaceRandomView -> if (!v.isSelected) {
                v.isSelected = true
                mPlaceEastView.isSelected = false
                mPlaceWestView.isSelected = false
                mPlaceFantasyView.isSelected = false
                Views.gone(mSuffixInputView, mSuffixRandomView)
            }
            mSuffixRandomView -> if (!v.isSelected) {
                v.isSelected = true
                // Clearing the text also fires the watcher above.
                mSuffixInputView.text = null
                mSuffixInputView.isSelected = false
            }
        }
        randomGenerate()
    }

    override fun init(initData: Any?, e: Throwable?) {
        // nothing
    }

    private fun closeInput() {
        KeyboardUtils.hideSoftInput(mSuffixInputView)
    }

    /**
     * 执行随机起名
     */
    private fun randomGenerate() {
        // The place code is 1 for east, 2 for west, 3 for fantasy and 0 for random. The suffix is
        // "" unless the input is selected. For example, west with the suffix "Hill" calls
        // namedPlace(2, "Hill", 24).
        object: FastTask<List<String>>() {
            override fun task(): List<String> {
                // 地点
                val place = if (mPlaceEastView.isSelected) 1 else
                    if (mPlaceWestView.isSelected) 2 else
                        if (mPlaceFantasyView.isSelected) 3 else
                            0
                // 后缀
                val suffix = if (mSuffixInputView.isSelected) {
                    mSuffixInputView.text.toString()
                } else ""
                return mWriteNamed.namedPlace(place, suffix, 24)
            }
        }.runIO(object: FastTask.Result<List<String>>() {
            override fun success(list: List<String>) {
                // Results that arrive after the fragment is detached are dropped.
                if (!isDetached) {
                    mAdapter.showList(list)
                }
            }
            override fun fail(error: Throwable, info: String) {
                if (!isDetached) {
                    // Qualified to call the fragment's own fail, because this Result also has a
                    // method named fail.
                    this@WriteNamedPlaceFragment.fail(error, info)
                }
            }
        }, this)
    }
}
