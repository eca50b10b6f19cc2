/*
 * Hosts a name generator that turns a country, surname and gender choice into a list of suggested
 * names. The chosen options live only in the isSelected flags of the option views, and each
 * group's click handling keeps one option selected. Every click goes through invoke, which closes
 * the keyboard, updates the flags and then calls randomGenerate. randomGenerate reads the flags,
 * asks the parent dialog's WriteNamed for names and shows the result in a three-column grid. The
 * refresh button is clicked once at the end of initView, so a first list appears with the default
 * options.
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
import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.recyclerview.GridItemDecoration

/**
 * 人名起名：按国家、姓氏、性别生成随机名字
 */
class WriteNamedHumanFragment : BaseFragment<WriteNamedHumanContract.View, WriteNamedHumanContract.Presenter, Any>(),
    WriteNamedHumanContract.View, (View) -> Unit {

    companion object {
        fun newInstance() = WriteNamedHumanFragment()
    }

    /**
     * Both come from the parent WriteNamedDialog in onCreate, so the fragment must be created as a
     * child of that dialog.
     */
    private lateinit var mAction: WriteChapterAction
    private lateinit var mWriteNamed: WriteNamed

    /**
     * The three country views act as one radio group: invoke keeps exactly one of them selected.
     */
    private lateinit var mCountryCNView: View
    private lateinit var mCountryJPView: View
    private lateinit var mCountryENView: View

    /**
     * A surname counts as chosen in one of three ways: text in the input (which marks the input
     * selected), the single-surname option or the double-surname option. With no input text and
     * neither option selected, randomGenerate sends an empty surname.
     */
    private lateinit var mSurnameInputView: EditText
    private lateinit var mSurnameOneView: View
    private lateinit var mSurnameTwoView: View

    private lateinit var mGenderMaleView: View
    private lateinit var mGenderFemaleView: View
    private lateinit var mGenderRandomView: View

    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<String>

    override fun initPresenter(): WriteNamedHumanContract.Presenter = WriteNamedHumanPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parent of any other type throws ClassCastException here.
        val dialog = parentFragment as WriteNamedDialog
        mAction = dialog.writeChapterAction
        mWriteNamed = dialog.writeNamed
        L.d("devlog", "WriteNamedHumanFragment")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_named_human, container, false)
    }

    /**
     * Views are found by child position, not by id. The root's children 0, 1 and 2 are the
     * country, surname and gender rows, 4 is the list and 5 is the refresh button. Inside each
     * row, child 0 is never touched and children 1 to 3 are the options, so a change to the
     * layout's child order must be matched here.
     */
    override fun initView(rootView: View) {
        val rootViewGroup = rootView as ViewGroup
        // 国家
        run {
            val child = rootViewGroup.getChildAt(0) as ViewGroup
            mCountryCNView = child.getChildAt(1).apply {
                isSelected = true   // 默认选中
                setOnClickListener(::invoke)
            }
            mCountryJPView = child.getChildAt(2).apply {
                setOnClickListener(::invoke)
            }
            mCountryENView = child.getChildAt(3).apply {
                setOnClickListener(::invoke)
            }
        }
        // 姓
        run {
            val child = rootViewGroup.getChildAt(1) as ViewGroup
            mSurnameInputView = child.getChildAt(1) as EditText     // 姓输入框
            mSurnameInputView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    // The input counts as selected exactly when it holds text. A typed surname
                    // overrides the single/double options, and emptying the field falls back to
                    // single surname when the Chinese country is selected.
                    mSurnameInputView.isSelected = s.isNotEmpty()
                    if (mSurnameInputView.isSelected) { // 有文字，取消单姓/双姓选中
                        mSurnameOneView.isSelected = false
                        mSurnameTwoView.isSelected = false
                    } else {
                        // For example, clearing the input while Japan is selected leaves the
                        // single-surname option unselected, and the request then gets an empty
                        // surname.
                        mSurnameOneView.isSelected = mCountryCNView.isSelected
                    }
                }
            })
            mSurnameOneView = child.getChildAt(2).apply {
                isSelected = true   // 默认选中，单姓
                setOnClickListener(::invoke)
            }
            mSurnameTwoView = child.getChildAt(3).apply {
                setOnClickListener(::invoke)
            }
        }
        // 性别
        run {
            val child = rootViewGroup.getChildAt(2) as ViewGroup
            mGenderMaleView = child.getChildAt(1).apply { // 男
                isSelected = true   // 默认选中
                setOnClickListener(::invoke)
            }
            mGenderFemaleView = child.getChildAt(2).apply {   // 女
                setOnClickListener(::invoke)
            }
            mGenderRandomView = child.getChildAt(3).apply {   // 随机
                setOnClickListener(::invoke)
            }
        }
        // 推荐名字
        run {
            // Each String in the list is shown by WriteNamedDelegate, which receives this fragment
            // as its ToastAction.
            mAdapter = FAdapter()
            mAdapter.register(String::class.java, WriteNamedDelegate(this as ToastAction))
            mRV = rootViewGroup.getChildAt(4) as RecyclerView
            mRV.layoutManager = GridLayoutManager(context, 3)
            // The column count 3 passed to the decoration matches the span count of the
            // GridLayoutManager above.
            mRV.addItemDecoration(GridItemDecoration(SizeKit.dp16, 3, true, 0, 3))
            mRV.adapter = mAdapter
        }
        // 换一批
        run {
            // The refresh button matches no branch in invoke, so a click only closes the keyboard
            // and regenerates.
            rootViewGroup.getChildAt(5).apply {
                setOnClickListener(::invoke)
                // This call runs invoke before any user input, so the first request uses the
                // defaults: China, single surname, male, which map to nation 1, surname "1" and
                // gender 1.
                callOnClick()   // 请求随机推荐
            }
        }
    }

    /**
     * Left empty: the data this screen shows comes from randomGenerate, not from init.
     */
    override fun init(initData: Any?, error: Throwable?) {

    }

    /**
     * Each branch changes state only when its option is not already selected. Regeneration runs
     * after the when block for every click, so clicking an option that is already selected still
     * fetches a new batch.
     */
    override fun invoke(v: View) {
        closeInput()    // 关闭输入
        when (v) {
            mCountryCNView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mCountryJPView.isSelected = false
                    mCountryENView.isSelected = false
                    // If the surname input holds text, it stays the active surname and single
                    // surname is left unselected. Otherwise, switching back to China selects
                    // single surname again.
                    mSurnameOneView.isSelected = !mSurnameInputView.isSelected  // 没有姓输入，默认“单姓”
                    mSurnameTwoView.isSelected = false
                    Views.visible(mSurnameOneView, mSurnameTwoView)
                }
            }
            mCountryJPView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mCountryCNView.isSelected = false
                    mCountryENView.isSelected = false
                    mSurnameOneView.isSelected = false
                    mSurnameTwoView.isSelected = false
                    // Japan and England hide both surname options and clear their flags, so only a
                    // typed surname can be sent for these countries.
                    Views.gone(mSurnameOneView, mSurnameTwoView)
                }
            }
            mCountryENView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mCountryCNView.isSelected = false
                    mCountryJPView.isSelected = false
                    mSurnameOneView.isSelected = false
                    mSurnameTwoView.isSelected = false
                    Views.gone(mSurnameOneView, mSurnameTwoView)
                }
            }
            mSurnameOneView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    // Clearing the text triggers the watcher, which marks the input unselected.
                    // The explicit assignment that follows keeps the flag correct even before that
                    // happens.
                    mSurnameInputView.setText(null)  // 清空输入
                    mSurnameInputView.isSelected = false
                    mSurnameTwoView.isSelected = false
                }
            }
            mSurnameTwoView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mSurnameInputView.setText(null)  // 清空输入
                    mSurnameInputView.isSelected = false
                    mSurnameOneView.isSelected = false
                }
            }
            mGenderMaleView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mGenderFemaleView.isSelected = false
                    mGenderRandomView.isSelected = false
                }
            }
            mGenderFemaleView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mGenderMaleView.isSelected = false
                    mGenderRandomView.isSelected = false
                }
            }
            mGenderRandomView -> {
                if (!v.isSelected) {
                    v.isSelected = true
                    mGenderMaleView.isSelected = false
                    mGenderFemaleView.isSelected = false
                }
            }
        }
        // 重新生成随机名
        randomGenerate()
    }

    private fun closeInput() {
        KeyboardUtils.hideSoftInput(mSurnameInputView)
    }

    /**
     * The view flags are read inside task(), and the names are fetched with a fixed 24 as the last
     * argument to namedHuman. The fragment is passed to runIO together with the result callback.
     */
    private fun randomGenerate() {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // The when checks run in order, so the first selected country wins. For example,
                // Japan selected gives nation 2, and England is the fallback 3.
                val nation = when {
                    mCountryCNView.isSelected -> 1
                    mCountryJPView.isSelected -> 2
                    else -> 3
                }
                // Typed text takes priority over the single and double options, giving its text,
                // "1", "2" or an empty string in that order.
                val surname = when {
                    mSurnameInputView.isSelected -> mSurnameInputView.text.toString()
                    mSurnameOneView.isSelected -> "1"
                    mSurnameTwoView.isSelected -> "2"
                    else -> ""
                }
                val gender = when {
                    mGenderMaleView.isSelected -> 1
                    mGenderFemaleView.isSelected -> 2
                    else -> 3
                }
                return mWriteNamed.namedHuman(nation, surname, gender, 24)
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(data: List<String>) {
                // Results that arrive after the fragment is detached are dropped, so the adapter
                // is not updated from a stale screen.
                if (!isDetached) {
                    mAdapter.showList(data)
                }
            }

            // Failures go to the fragment's own fail handling, but only while the fragment is
            // still attached.
            override fun fail(error: Throwable, info: String) {
                if (!isDetached) {
                    this@WriteNamedHumanFragment.fail(error, info)
                }
            }
        }, this)
    }

}
