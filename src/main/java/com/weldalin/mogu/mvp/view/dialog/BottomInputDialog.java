/*
 * Shows a titled bottom sheet with one text field and passes the trimmed text to a Callback when
 * the confirm button is tapped. The show overloads default minLength to 0 and the button text to
 * "完成". setConfig then stores everything in plain fields rather than the arguments bundle.
 * initView builds the title, an optional maximum-length note and a watcher that enables the
 * confirm button only for a valid length. init then applies the hint and preset text.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

/**
 * 底部输入对话框
 */
public class BottomInputDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {

    public interface Callback {

        /**
         * 完成
         * @param text 输入内容
         * @return true 关闭对话框
         */
        boolean onBottomInput(String text);
    }

    private String mTitle;
    private String mText;
    private String mHint;
    private String mLengthHint;
    private int mMinLength;
    private int mMaxLength;
    private String mOkText;

    private Callback mCallback;

    public static void show(FragmentManager manager, String title, String text, String hint, String lengthHint, int maxLength, Callback callback) {
        show(manager, title, text, hint, lengthHint, 0, maxLength, "完成", callback);
    }

    public static void show(FragmentManager manager, String title, String text, String hint, String lengthHint, int maxLength, String okText, Callback callback) {
        show(manager, title, text, hint, lengthHint, 0, maxLength, okText, callback);
    }

    public static void show(FragmentManager manager, String title, String text, String hint, String lengthHint, int minLength, int maxLength, String okText, Callback callback) {
        // The settings reach the new instance only through setConfig, before show is called.
        new BottomInputDialog().setConfig(title, text, hint, lengthHint, minLength, maxLength, okText, callback).show(manager);
    }

    private BottomInputDialog setConfig(String title, String text, String hint, String lengthHint, int minLength, int maxLength, String okText, Callback callback) {
        mTitle = title;
        mText = text;
        mHint = hint;
        mLengthHint = lengthHint;
        mMinLength = minLength;
        mMaxLength = maxLength;
        mOkText = okText;
        mCallback = callback;
        return this;
    }

    public BottomInputDialog() {
        super(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_bottom_input;
    }

    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }

    private EditText mInputView;
    private TextView mOkView;

    @Override
    public void initView(Context context, View view) {
        view.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        // Integer.MAX_VALUE means no limit, and the length view then keeps its layout text. With
        // lengthHint "昵称" and maxLength 20 it reads "昵称最多20个字哦".
        if (mMaxLength != Integer.MAX_VALUE) {
            ((TextView) view.findViewById(R.id.length)).setText(mLengthHint + "最多" + mMaxLength + "个字哦");
        }
        mOkView = view.findViewById(R.id.ok);
        mOkView.setText(mOkText);
        mOkView.setOnClickListener(this);
        mInputView = view.findViewById(R.id.input);
        // 开启软键盘
        mInputView = EditTextUtil.showSoftKeyboard(mInputView);

        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = getText();
                // The lower bound is exclusive and is applied to the trimmed text. With the
                // default minLength 0, blank or spaces-only input keeps the button disabled.
                mOkView.setEnabled(text.length() > mMinLength && text.length() <= mMaxLength);
            }
        });
    }

    @Override
    public void init(@Nullable Object data, @Nullable Throwable error) {
        mInputView.setHint(mHint);
        mInputView.setText(mText);
        // setText can trigger the watcher and enable the button. Forcing it off here keeps preset
        // text from being confirmed unedited.
        mOkView.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (Views.isFastDoubleClick(view)) {
            return;
        }
        if (view.getId() == R.id.ok) {
            clickOk();
        }
        else if (view.getId() == R.id.cancel){
            // Cancel only dismisses; no callback is told about it.
            dismissAllowingStateLoss();
        }
        else {
            // Taps on the root view outside the controls land here and only show a warning.
            showWarning("请点击“完成”按钮保存内容");
        }
    }

    private String getText() {
        return mInputView.getText().toString().trim();
    }

    private void clickOk() {
        // The sheet stays open when the callback returns false, so the caller can reject the
        // input.
        if (mCallback.onBottomInput(getText())) {
            dismissAllowingStateLoss();
        }
    }
}
