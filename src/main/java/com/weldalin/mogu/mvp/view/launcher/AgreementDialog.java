/*
 * Shows a two-button confirmation whose title, body, line spacing, button labels and optional
 * confirm color all travel in the arguments. After the body is set, the literal texts 《用户协议》 and
 * 《隐私协议》 inside it become links in the primary skin color that open the user and privacy agreement
 * pages. Callback lookup and the savable flag follow the same scheme as PromptDialog: an explicit
 * callback marks the dialog unsavable, so a restored copy closes itself. Each button reports the
 * tag and whether it was confirm, then dismisses.
 */
package com.weldalin.mogu.mvp.view.launcher;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.mvp.model.biz.web.WebPage;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

/**
 * 协议确认对话框
 */
public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    private static final String PARAM_TITLE = "t";
    private static final String PARAM_CONTENT = "c";
    private static final String PARAM_CONTENT_LINE_SPACING = "c_l_s";
    private static final String PARAM_BTN_LEFT = "l";
    private static final String PARAM_BTN_RIGHT = "r";
    private static final String PARAM_BTN_RIGHT_COLOR = "r_c";
    
    /**
     * Uses cancel/confirm labels, a cancelable dialog, no custom confirm color and a line spacing
     * of 2.
     */
    public static AgreementDialog newInstance(String title, String content) {
        return newInstance(title, content, "取消", "确定", true);
    }

    public static AgreementDialog newInstance(String title, String content, String left, String right, boolean cancelable) {
        return newInstance(title, content, left, right, 0, cancelable);
    }
    /**
     * Fills in a line spacing of 2.
     */
    public static AgreementDialog newInstance(String title, String content, String left, String right, @ColorInt int rightColor, boolean cancelable) {
        return newInstance(title, content, 2, left, right, rightColor, cancelable);
    }
    public static AgreementDialog newInstance(String title, String content, int lineSpacing, String left, String right, @ColorInt int rightColor, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        args.putInt(PARAM_CONTENT_LINE_SPACING, lineSpacing);
        args.putString(PARAM_BTN_LEFT, left);
        args.putString(PARAM_BTN_RIGHT, right);
        // Zero means no custom color, so the key is left out and the layout's color is kept; as a
        // result, a color value of 0x00000000 cannot be requested.
        if (rightColor != 0) {
            args.putInt(PARAM_BTN_RIGHT_COLOR, rightColor);
        }
        AgreementDialog fragment = new AgreementDialog(cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /** true: 允许保存；设置回调后为 false，Activity 重建时直接关闭 */
    private boolean mSavable = true;
    
    /**
     * Bundle key under which mSavable is saved and later checked in onCreate.
     */
    private static final String STATE_SAVABLE = "agreement_savable";

    /**
     * The framework re-creates fragments through this no-argument constructor, which defaults to
     * cancelable.
     */
    public AgreementDialog() {
        this(true);
    }

    public AgreementDialog(boolean cancelable) {
        super(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消掉 Activity 重建的情况
        if (savedInstanceState != null && !savedInstanceState.getBoolean(STATE_SAVABLE, true)) {
            // The saved flag is only tested here, not copied back into mSavable; a restored copy
            // whose flag was false closes at once.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether a callback was set, for the check in onCreate after recreation.
        outState.putBoolean(STATE_SAVABLE, mSavable);
    }

    private Callback mCallback;

    @NonNull
    public AgreementDialog setCallback(Callback callback) {
        // A callback cannot be saved in the bundle, so this makes a restored copy dismiss rather
        // than show with no listener.
        mSavable = false;
        this.mCallback = callback;
        return AgreementDialog.this;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is tried before the context, and only when no callback was set
        // explicitly.
        if (mCallback == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof Callback) {
                mCallback = (Callback) parent;
            } else if (context instanceof Callback) {
                mCallback = (Callback) context;
            }
        }
    }

    /**
     * The first parameter receives the dialog's tag, as passed in onClick.
     */
    public interface Callback {
        /**
         * 对话框按钮点击
         * @param isConfirm true: 确认，false: 取消
         */
        void onConfirm(String something, boolean isConfirm);
    }
    
    @Override
    public void initView(Context context, View view) {
        // The arguments are checked before any view is touched, so without them the dialog just
        // closes.
        Bundle args = getArguments();
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }
        
        TextView title = view.findViewById(R.id.title);
        ((View)title.getParent()).setBackground(DrawableKit.bg(SizeKit.dp16, Color.WHITE));

        TextView content = view.findViewById(R.id.content);
        
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        
        title.setText(args.getString(PARAM_TITLE));
        content.setText(args.getString(PARAM_CONTENT));
        // TextView adds this value in pixels between lines with a multiplier of 1; the default of
        // 2 adds 2px.
        content.setLineSpacing(args.getInt(PARAM_CONTENT_LINE_SPACING), 1);
        cancel.setText(args.getString(PARAM_BTN_LEFT));
        confirm.setText(args.getString(PARAM_BTN_RIGHT));

        // The confirm button keeps its layout color unless a non-zero color was stored.
        if (args.containsKey(PARAM_BTN_RIGHT_COLOR)) {
            confirm.setTextColor(args.getInt(PARAM_BTN_RIGHT_COLOR));
        }
        
        // 内容补充点击事件，显示对应的协议
        LinkBuilder.on(content)
                .addLink(new Link("《用户协议》").setTextColor(Skins.getPrimary())
                        .setUnderlined(false)
                        .setOnClickListener(text -> WebPage.startUserAgreement(requireContext())))
                .addLink(new Link("《隐私协议》").setTextColor(Skins.getPrimary())
                        .setUnderlined(false)
                        .setOnClickListener(text -> WebPage.startPrivacyAgreement(requireContext())))
                .build();
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;
        // Without a callback, either button just closes the dialog.
        if (mCallback != null) {
            int id = v.getId();
            if (id == R.id.cancel) {
                mCallback.onConfirm(getTag(), false);
            } else if (id == R.id.confirm) {
                mCallback.onConfirm(getTag(), true);
            }
        }
        // Runs after either button, so the dialog always closes after a valid click.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放关联
        mCallback = null;
    }

    @LayoutRes
    @Override
    public int layoutResId() {
        // This layout must contain title, content, cancel and confirm views.
        return R.layout.dialog_confirm;
    }
}
