/** Stand-in for the XPopup library (not served here): a centred popup with a title, text, an input and cancel/confirm. */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends CenterPopupView {
    private final CharSequence mTitle;
    private final CharSequence mContent;
    private final CharSequence mInput;
    private final CharSequence mHint;
    private final OnInputConfirmListener mListener;
    private EditText mEditText;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence input,
                                 CharSequence hint, OnInputConfirmListener listener) {
        super(context);
        mTitle = title;
        mContent = content;
        mInput = input;
        mHint = hint;
        mListener = listener;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * This stub builds the dialog's views in code; the library inflates its own layout resource,
     * so that layout's styling does not apply here.
     */
    @Override
    protected View createImplView(FrameLayout container) {
        Context c = getContext();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        layout.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(c);
        title.setText(mTitle);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        if (!TextUtils.isEmpty(mContent)) {
            TextView content = new TextView(c);
            content.setText(mContent);
            layout.addView(content);
        }
        mEditText = new EditText(c);
        mEditText.setText(mInput);
        mEditText.setHint(mHint);
        layout.addView(mEditText);

        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(c);
        cancel.setText("取消");
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(c);
        confirm.setText("确定");
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onConfirm(mEditText.getText().toString());
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        layout.addView(buttons);
        return layout;
    }
}
