/*
 * Shows a bottom sheet with a single text field and hands the trimmed text to a Callback when the
 * user confirms. The show overloads fill in defaults and all end at setConfig, which keeps every
 * setting in plain fields. initView wires the views, a watcher that gates the ok button by length
 * and updates the counter, and input rules chosen by mInputType. init then fills in the hint and
 * preset text. Cancel always closes the sheet, while ok closes it only when the callback returns
 * true.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

import java.util.Locale;

/**
 * 底部输入对话框
 */
public class BottomEditDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {
    /**
     * Values for mInputType. Any other value, such as the 0 the shorter overloads pass, adds no
     * filter and leaves the layout's input type.
     */
    public static final int INPUT_TYPE_NICKNAME = 1;
    public static final int INPUT_TYPE_PASSWORD = 2;

    public interface Callback {
        /**
         * Returning false keeps the dialog open, so the caller can reject the text and let the
         * user keep editing.
         */
        boolean onBottomEdit(String text);
        default void onCancel() {}
    }

    private String mHint;
    private String mText;
    private int mMinLength;
    private int mMaxLength;  // 最大长度
    /**
     * When non-null, this fixed text replaces the live "count/max" counter.
     */
    private String mLengthText;  // 长度提示
    private String mInfo;
    private int mInputType;
    private Callback mCallback;

    /**
     * @param maxLength 最大长度
     */
    public static void show(FragmentManager manager, String text, String hint, int maxLength, Callback callback) {
        // Defaults to minLength 0 and no length text, so the live counter is shown and at least
        // one non-blank character is needed.
        show(manager, text, hint, 0, maxLength, null, callback);
    }

    /**
     * @param lengthText 长度提示
     */
    public static void show(FragmentManager manager, String text, String hint, int minLength, int maxLength, String lengthText, Callback callback) {
        show(manager, text, hint, minLength, maxLength, lengthText, 0, callback);
    }

    /**
     * @param inputType 输入类型 参见INPUT_TYPE_XXX类型定义
     */
    public static void show(FragmentManager manager, String text, String hint, int minLength, int maxLength, String lengthText, int inputType, Callback callback) {
        show(manager, text, hint, minLength, maxLength, lengthText, null, inputType, callback);
    }

    public static void show(FragmentManager manager, String text, String hint, int minLength, int maxLength, String lengthText, String info, int inputType, Callback callback) {
        new BottomEditDialog().setConfig(text, hint, minLength, maxLength, lengthText, info, inputType, callback).show(manager);
    }

    /**
     * The configuration lives only in these fields, not in the arguments bundle, so it must be set
     * before show.
     */
    private BottomEditDialog setConfig(String text, String hint, int minLength, int maxLength, String lengthText, String info, int inputType, Callback callback) {
        mText = text;
        mHint = hint;
        mMinLength = minLength;
        mMaxLength = maxLength;
        mLengthText = lengthText;
        mInfo = info;
        mInputType = inputType;
        mCallback = callback;
        return this;
    }

    public BottomEditDialog() {
        super(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notSaveInstanceState(savedInstanceState);
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_bottom_edit;
    }

    @Override
    protected int getAnim() {
        return R.style.DialogAnimation_FromBottom;
    }

    private EditText mInputView;
    private TextView mLengthView;
    private TextView mOkView;

    @Override
    public void initView(Context context, View view) {
        view.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        mInputView = view.findViewById(R.id.input);
        // 开启软键盘
        mInputView = EditTextUtil.showSoftKeyboard(mInputView);

        mLengthView = view.findViewById(R.id.length);
        mOkView = view.findViewById(R.id.ok);
        mOkView.setOnClickListener(this);

        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = getText();
                // Length is that of the trimmed text and the lower bound is exclusive. With
                // minLength 2 and maxLength 10, "ab" keeps ok disabled, "abc" enables it, and 11
                // characters disable it again.
                mOkView.setEnabled(text.length() > mMinLength && text.length() <= mMaxLength);
                if (mLengthText == null) {
                    // For example, 5 characters with maxLength 20 show "5/20".
                    mLengthView.setText(String.format(Locale.ENGLISH, "%d/%d", text.length(), mMaxLength));
                }
            }
        });
        if (mLengthText != null) {
            mLengthView.setText(mLengthText);
        }
        TextView infoView = view.findViewById(R.id.info);
        infoView.setText(mInfo);
        // The nickname case also colours the info text as a warning, and the password case masks
        // the typed text.
        switch (mInputType) {
            case INPUT_TYPE_NICKNAME:
                EditTextUtil.appendFilter(mInputView, new EditTextUtil.NicknameFilter());
                infoView.setTextColor(Skins.color(R.color._warning));
                break;
            case INPUT_TYPE_PASSWORD:
                EditTextUtil.appendFilter(mInputView, new EditTextUtil.PasswordFilter());
                mInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    @Override
    public void init(@Nullable Object data, @Nullable Throwable error) {
        // Uses mInputView from initView, so this must run after it.
        mInputView.setHint(mHint);
        mInputView.setText(mText);
        // setText fires the watcher, which may enable ok for valid preset text. Disabling it
        // afterwards means an unchanged preset cannot be confirmed until the user edits it.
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
            // Only this branch checks for a missing callback; onCancel has an empty default, so
            // implementing it is optional.
            if (mCallback != null)
                mCallback.onCancel();
            dismissAllowingStateLoss();
        }
        else {
            // Taps on the root view outside the controls land here. They do not close the sheet
            // and only show a warning.
            showWarning("请点击“完成”按钮保存内容");
        }
    }

    private String getText() {
        return mInputView.getText().toString().trim();
    }

    private void clickOk() {
        // mCallback is used without a null check here, so the confirm path needs a callback.
        if (mCallback.onBottomEdit(getText())) {
            dismissAllowingStateLoss();
        }
    }
}
