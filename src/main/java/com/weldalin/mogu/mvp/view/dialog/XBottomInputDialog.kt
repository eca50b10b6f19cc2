/*
 * Bottom popup that collects text input. The set methods only store values in fields, and onCreate
 * copies them into the views once, so they must be called before showNow. A text watcher keeps the
 * ok button enabled only while the trimmed input fits the length bounds. Pressing ok passes that
 * trimmed text to the callback, and the dialog closes only if the callback returns true. Cancel
 * always closes it.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.ToastHelper
import com.weldalin.mogu.tool.util.Views

class XBottomInputDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    private var mTitle: String? = null
    private var mTextHint: String? = null
    private lateinit var mInputView: EditText
    private var mText: String? = null
    /**
     * Both bounds default to -1. Without setLength, every edit fails the max check (length >= 0 >
     * -1) and disables the ok button.
     */
    private var mMinLength = -1
    private var mMaxLength = -1
    private var mLengthHint: String? = null
    private lateinit var mOkView: TextView
    private var mOkText: String? = null
    private var mCallback: ((text:String) -> Boolean)? = null

    fun setTitle(title: String): XBottomInputDialog {
        mTitle = title
        return this
    }

    fun setText(text: String, hint: String): XBottomInputDialog {
        mText = text
        mTextHint = hint
        return this
    }

    fun setLength(minLength: Int, maxLength: Int, lengthHint: String): XBottomInputDialog {
        mMinLength = minLength
        mMaxLength = maxLength
        mLengthHint = lengthHint
        return this
    }

    /**
     * @param cb 点击回调，返回值确定是否允许关闭弹窗
     */
    fun setOkAction(cb: (text:String) -> Boolean, okText: String = "完成"): XBottomInputDialog {
        mOkText = okText
        mCallback = cb
        return this
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.cancel).setOnClickListener(this)

        findViewById<TextView>(R.id.title).text = mTitle
        findViewById<TextView>(R.id.length).text = mLengthHint

        mOkView = findViewById<TextView>(R.id.ok).also {
            it.text = mOkText
            it.setOnClickListener(this)
        }
        // mInputView holds the EditText that EditTextUtil.showSoftKeyboard returns for the input
        // view, and the also-block configures that returned instance.
        mInputView = findViewById<EditText>(R.id.input).let {
            EditTextUtil.showSoftKeyboard(it)
        }.also {
            it.setHint(mTextHint)
            // The text is set before the watcher is added, so the pre-filled text does not change
            // the ok button. Until the first edit, the button keeps the state it has in the
            // layout.
            it.setText(mText)
            it.setSelection(it.length())
            it.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    val length = getText().length
                    // The button is enabled only when the trimmed length lies within [mMinLength,
                    // mMaxLength]. With setLength(2, 10, ...), " a " trims to length 1 and
                    // disables it, while "abc" has length 3 and enables it.
                    mOkView.isEnabled = mMinLength <= length && mMaxLength >= length
                }
            })
        }
    }

    fun showNow(): BasePopupView {
        return XPopup.Builder(context)
            .asCustom(this)
            .show()
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.cancel -> clickCancel()
            R.id.ok -> clickOk()
            else -> {
                ToastHelper.showS(context, "请点击“完成”按钮保存内容")
            }
        }
    }

    /**
     * Because of the trim, surrounding spaces neither count toward the length bounds nor reach the
     * ok callback.
     */
    private fun getText() = mInputView.text.toString().trim()

    private fun clickOk() {
        // Only a callback returning true closes the dialog. If setOkAction was never called, the
        // result is null and the dialog stays open.
        if (mCallback?.invoke(getText()) == true) {
            dismiss()
        }
    }

    private fun clickCancel() {
        dismiss()
    }

    override fun getImplLayoutId() = R.layout.dialog_bottom_input
}
