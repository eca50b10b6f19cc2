/*
 * Shows a three-column grid of generated names, with an optional suffix the user can type. In
 * onCreate the fragment takes its chapter action and its name generator from the parent
 * WriteNamedDialog. The suffix field and the random toggle are kept in opposite selected states.
 * The field's selected state decides whether its text goes to the generator. A click on the random
 * toggle or on the confirm view hides the keyboard and builds 24 names on a background task, and
 * the result replaces the adapter list.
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

class WriteNamedPowerFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(),
    WriteNamedHumanContract.View, (View) -> Unit {

    companion object {
        fun newInstance(): WriteNamedPowerFragment {
            return WriteNamedPowerFragment()
        }
    }

    private lateinit var mAction: WriteChapterAction
    private lateinit var mWriteNamed: WriteNamed

    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<String>
    private lateinit var mSuffixInputView : EditText
    private lateinit var mSuffixRandomView : View

    override fun initPresenter(): WriteNamedHumanContract.Presenter {
        return WriteNamedHumanPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws a ClassCastException unless the parent fragment is a WriteNamedDialog,
        // so this fragment must be hosted inside that dialog.
        val d = parentFragment as WriteNamedDialog
        mAction = d.writeChapterAction
        mWriteNamed = d.writeNamed
        L.d("devlog", "WriteNamedPowerFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_power, container, false)
    }

    override fun initView(rootView: View) {
        rootView as ViewGroup
        val panel = rootView.getChildAt(0) as ViewGroup // suffix layout
        mSuffixInputView = panel.getChildAt(1) as EditText
        mSuffixInputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Typing "x" selects the input and deselects random; erasing it back to empty does
                // the reverse.
                mSuffixInputView.isSelected = s.isNotEmpty()
                mSuffixRandomView.isSelected = !mSuffixInputView.isSelected
            }
        })
        mSuffixRandomView = panel.getChildAt(2)
        // Random starts selected, so the first generation uses an empty suffix.
        mSuffixRandomView.isSelected = true
        mSuffixRandomView.setOnClickListener(this)

        mAdapter = FAdapter()
        mAdapter.register(String::class.java, WriteNamedDelegate(this))

        mRV = rootView.getChildAt(2) as RecyclerView // RecyclerView
        mRV.layoutManager = GridLayoutManager(context, 3)
        mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
        mRV.adapter = mAdapter

        // clicking it regenerates the names; triggered once for the initial list
        val confirm = rootView.getChildAt(3) as View
        confirm.setOnClickListener(this)
        // This fires invoke with the confirm view, which fills the grid once on startup.
        confirm.callOnClick()
    }

    override fun init(initData: Any?, e: Throwable?) {
    }

    override fun invoke(v: View) {
        closeInput() // 收起键盘
        // Only a click on the random toggle while it is unselected resets the suffix; any other
        // click keeps the typed text.
        if (v == mSuffixRandomView && !v.isSelected) {
            v.isSelected = true
            // Clearing the text also fires the watcher with empty text, which sets the same
            // selected states again.
            mSuffixInputView.text = null
            mSuffixInputView.isSelected = false
        }
        randomGenerate()
    }

    private fun closeInput() = KeyboardUtils.hideSoftInput(mSuffixInputView)

    private fun randomGenerate() {
        object : FastTask<List<String>>() {
            override fun task (): List<String> {
                // The suffix is read inside the task, so its value at run time is used, not its
                // value at click time.
                val suffix = if (mSuffixInputView.isSelected) {
                    mSuffixInputView.text.toString()
                } else {
                    ""
                }
                // 24 names fill eight full rows of the three-column grid.
                return mWriteNamed.namedPower(suffix, 24)
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(result: List<String>) {
                // Results that arrive after the fragment is detached are dropped instead of shown.
                if (!isDetached) mAdapter.showList(result)
            }

            override fun fail(e: Throwable, failInfo: String) {
                // Passes the error to this fragment's own fail, not to the one in the Result
                // callback.
                if (!isDetached) this@WriteNamedPowerFragment.fail(e, failInfo)
            }
        }, this)
    }

}
