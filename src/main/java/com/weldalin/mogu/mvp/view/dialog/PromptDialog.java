/*
 * Shows a one-button prompt whose title, body, button text and shadow flag travel in the fragment
 * arguments, so they survive recreation. A Callback is either passed through setCallback or picked
 * up in onAttach from the parent fragment or the host context. Passing one clears mSavable. That
 * flag is written in onSaveInstanceState and read back in onCreate, so a restored copy, which has
 * lost the callback object, closes itself at once. Clicking the button reports the dialog tag to
 * the callback and then dismisses.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;
import com.weldalin.mogu.tool.view.ShadowLayout;

/**
 * 提示对话框
 */
public class PromptDialog extends BaseDialog<BaseView<Object>,BasePresenter<BaseView<Object>,Object>,Object> implements View.OnClickListener {
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_BTN = "btn";
    private static final String PARAM_SHOW_SHADOW = "shadow";
    private static final String STATE_SAVABLE = "s_s";

    /**
     * Uses a fixed button label, a cancelable dialog and no shadow.
     */
    public static PromptDialog newInstance(String title, String content) {
        return newInstance(title, content, "知道了", true);
    }

    public static PromptDialog newInstance(String title, String content, String btn, boolean cancelable) {
        return newInstance(title, content, btn, cancelable, false);
    }

    /**
     * cancelable goes to the constructor rather than into the arguments bundle; the other four
     * values are stored as arguments.
     */
    public static PromptDialog newInstance(String title, String content, String btn, boolean cancelable, boolean showShadow) {
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        args.putString(PARAM_BTN, btn);
        args.putBoolean(PARAM_SHOW_SHADOW, showShadow);
        PromptDialog fragment = new PromptDialog(cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /** true: 允许保存；设置回调后为 false，Activity 重建时直接关闭 */
    private boolean mSavable = true;
    
    /**
     * The framework re-creates fragments through this no-argument constructor, which defaults to
     * cancelable.
     */
    public PromptDialog() {
        this(true);
    }

    public PromptDialog(boolean cancelable) {
        super(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the flag from the saved state; if the key is absent, the current value of
        // true is kept.
        if (savedInstanceState != null) {
            mSavable = savedInstanceState.getBoolean(STATE_SAVABLE, mSavable);
        }
        // 取消掉 Activity 重建的情况
        if (!mSavable && savedInstanceState != null) {
            // The state-loss variant avoids an exception if the host's state has already been
            // saved when this runs.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the recreated instance know that a callback had been set before the save.
        outState.putBoolean(STATE_SAVABLE, mSavable);
    }

    /**
     * Set by setCallback or resolved in onAttach, and cleared in onDestroy.
     */
    private Callback mCallback;

    @NonNull
    public PromptDialog setCallback(Callback callback) {
        // A callback object cannot go into the bundle, so a restored copy would have no listener;
        // clearing the flag makes that copy dismiss itself instead.
        mSavable = false;
        this.mCallback = callback;
        return PromptDialog.this;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An explicit callback wins. The parent fragment is checked before the context, so a
        // nested dialog reports to its fragment even when the activity also implements Callback.
        if (mCallback == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof Callback) {
                mCallback = (Callback) parent;
            } else if (context instanceof Callback) {
                mCallback = (Callback) context;
            }
        }
    }

    public interface Callback {
        /**
         * 提示对话框关闭
         * @param something 对话框的 tag
         */
        void onPrompt(String something);
    }
    
    @Override
    public void initView(Context context, View view) {
        TextView title = view.findViewById(R.id.title);
        ((View)title.getParent()).setBackground(DrawableKit.bg(SizeKit.dp16, Skins.color(R.color._dialogLightBg)));

        ShadowLayout layout = view.findViewById(R.id.shadow);
        // Reads the shadow flag from the arguments; it is false when the key is absent.
        layout.setShadow(requireArguments().getBoolean(PARAM_SHOW_SHADOW, false));

        TextView content = view.findViewById(R.id.content);
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        
        Bundle args = getArguments();
        if (args != null) {
            // A missing string yields null, which leaves the text view empty.
            title.setText(args.getString(PARAM_TITLE));
            content.setText(args.getString(PARAM_CONTENT));
            confirm.setText(args.getString(PARAM_BTN));
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are ignored, so the callback fires once per close.
        if (Views.isFastDoubleClick(v)) return;
        // Passing the tag lets one host Callback tell several prompts apart.
        if (mCallback != null) mCallback.onPrompt(getTag());
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放关联
        mCallback = null;
    }

    /**
     * TokenInvalidDialog inflates this same layout, so the ids used in both initView methods must
     * stay in it.
     */
    @LayoutRes
    @Override
    public int layoutResId() {
        return R.layout.dialog_prompt;
    }
}
