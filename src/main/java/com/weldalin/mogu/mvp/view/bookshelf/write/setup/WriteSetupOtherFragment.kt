/*
 * Settings page for the chapter writer that shows WriteSetup flags as switch rows and sends each
 * change back. Its host must be a WriteSetupDialog, whose WriteChapterAction is taken on attach
 * and then told about every change. initRealView binds each row's second child to a field, seeds
 * it from WriteSetup and routes row clicks to invoke, which dispatches on view id. Toggles store
 * the negated switch state, set the switch from what WriteSetup then reports, and notify the
 * action; the fee row opens an input dialog instead.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseAsyncFragment
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupGeneralContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupGeneralPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.dialog.XBottomInputDialog
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton
import java.util.Locale

/**
 * Implements (View) -> Unit so the fragment itself is the click listener passed to every row.
 */
class WriteSetupOtherFragment : BaseAsyncFragment<WriteSetupGeneralContract.View, WriteSetupGeneralContract.Presenter, Any>()
        , WriteSetupGeneralContract.View, (View) -> Unit {
    companion object {
        fun newInstance(): WriteSetupOtherFragment {
            return WriteSetupOtherFragment()
        }
    }

    override fun initPresenter(): WriteSetupGeneralContract.Presenter = WriteSetupGeneralPresenter()

    override fun layoutResId(): Int {
        return R.layout.fragment_write_setup_other
    }

    private lateinit var mAction: WriteChapterAction

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires hosting inside WriteSetupDialog; a missing or different parent makes this cast
        // throw. It is set before the view is built, so initRealView and the click handlers can
        // rely on it.
        mAction = (parentFragment as WriteSetupDialog).writeChapterAction
    }

    private lateinit var mWriteSpeed: SwitchButton
    private lateinit var mWriteFeeView: TextView
    private lateinit var mShareView: SwitchButton
    private lateinit var mQuickInputView: SwitchButton
    private lateinit var mSymbolView: SwitchButton
    private lateinit var mRotateView: SwitchButton

    override fun initRealView(placeholderView: ViewGroup, realView: View) {
        // Each setting row holds its control as the second child
        realView.findViewById<ViewGroup>(R.id.speed).apply {
            mWriteSpeed = getChildAt(1) as SwitchButton
            mWriteSpeed.isChecked = WriteSetup.funWriteSpeed
            // The listener sits on the whole row, so a tap anywhere on it reaches invoke with the
            // row's id.
            setOnClickListener(this@WriteSetupOtherFragment)
        }

        realView.findViewById<ViewGroup>(R.id.fee).apply {
            mWriteFeeView = getChildAt(1) as TextView
            updateWriteFeeView()
            setOnClickListener(this@WriteSetupOtherFragment)
        }

        realView.findViewById<ViewGroup>(R.id.share).apply {
            mShareView = getChildAt(1) as SwitchButton
            mShareView.isChecked = WriteSetup.funShareDisplay
            setOnClickListener(this@WriteSetupOtherFragment)
        }

        realView.findViewById<ViewGroup>(R.id.quickInput).apply {
            mQuickInputView = getChildAt(1) as SwitchButton
            mQuickInputView.isChecked = WriteSetup.funQuickInput
            setOnClickListener(this@WriteSetupOtherFragment)
        }

        realView.findViewById<ViewGroup>(R.id.symbol).apply {
            mSymbolView = getChildAt(1) as SwitchButton
            mSymbolView.isChecked = WriteSetup.funWriteSymbol
            setOnClickListener(this@WriteSetupOtherFragment)
        }

        // The manage row has no switch, so only its click is wired.
        realView.findViewById<View>(R.id.manage).setOnClickListener(this)

        realView.findViewById<ViewGroup>(R.id.rotate).apply {
            mRotateView = getChildAt(1) as SwitchButton
            mRotateView.isChecked = WriteSetup.funAutoRotate
            setOnClickListener(this@WriteSetupOtherFragment)
        }
    }

    override fun invoke(v: View) {
        // Clicks that Views.isFastDoubleClick rejects return here before any setting changes.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.manage -> clickSymbolManage()
            R.id.speed -> toggleWriteSpeed()
            R.id.fee -> clickFeeView()
            R.id.share -> toggleShare()
            R.id.quickInput -> toggleQuickInput()
            R.id.symbol -> toggleWriteSymbol()
            R.id.rotate -> toggleRotate()
        }
    }

    private fun clickFeeView() {
        XBottomInputDialog(requireContext())
                .setTitle("设置稿费")
                .setText(mAction.writeChapter.fee, "请输入每千字所得稿费，单位（元）")
                .setLength(0, 11, "最高10000.00元/千字")
                .setOkAction({
                    try {
                        // Empty input means 0; otherwise the value is rounded to two decimals,
                        // e.g. "3.14159" becomes "3.14" and then 3.14f. Locale.CHINA keeps '.' as
                        // the separator, so the formatted text parses back.
                        val value = if (it.isEmpty()) 0f else String.format(Locale.CHINA, "%.2f", it.toFloat()).toFloat()
                        mAction.updateWriteFee(value)
                        updateWriteFeeView()
                        true
                    } catch (e: Exception) {
                        showError("格式不正确")
                        false
                    }
                })
                .showNow()
    }

    private fun clickSymbolManage() {
        // Shown through the parent's child fragment manager, that of the WriteSetupDialog, not
        // this fragment's.
        WriteSetupSymbolDialog.newInstance().show(requireParentFragment().childFragmentManager)
    }

    private fun toggleWriteSpeed() {
        // The switch is read before it changes, so the stored value is the opposite of what was
        // shown; the switch is then set from WriteSetup rather than from the local negation.
        WriteSetup.updateFunWriteSpeed(!mWriteSpeed.isChecked)
        mWriteSpeed.switchCheck(WriteSetup.funWriteSpeed)
        mAction.updateFunWriteSpeed()
    }

    private fun updateWriteFeeView() {
        // Called on first bind and after each saved fee, so the label follows writeChapter.fee.
        mWriteFeeView.text = mAction.writeChapter.fee.toString() + "元/千字"
    }

    private fun toggleShare() {
        WriteSetup.updateFunShareDisplay(!mShareView.isChecked)
        mShareView.switchCheck(WriteSetup.funShareDisplay)
        mAction.updateFunShareDisplay()
    }

    /**
     * 使用快捷输入法
     */
    private fun toggleQuickInput() {
        WriteSetup.updateFunQuickInput(!mQuickInputView.isChecked)
        mQuickInputView.switchCheck(WriteSetup.funQuickInput)
        mAction.updateFunQuickInput()
    }

    private fun toggleWriteSymbol() {
        WriteSetup.updateFunWriteSymbol(!mSymbolView.isChecked)
        mSymbolView.switchCheck(WriteSetup.funWriteSymbol)
        mAction.updateFunWriteSymbol()
    }

    private fun toggleRotate() {
        WriteSetup.updateFunAutoRotate(!mRotateView.isChecked)
        mRotateView.switchCheck(WriteSetup.funAutoRotate)
        mAction.updateFunAutoRotate()
    }
}
