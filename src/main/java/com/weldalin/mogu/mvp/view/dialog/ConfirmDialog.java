/*
 * Shows a two-button confirm dialog. The title, content, button labels and optional styling travel
 * in the fragment arguments, so they survive recreation. The result goes to a Callback that is
 * either set directly with setCallback or found in onAttach, from the parent fragment first and
 * then the host context. A directly set callback is not saved, so setCallback marks the dialog
 * unsavable, and a recreated unsavable dialog closes itself in onCreate. Clicking either button
 * reports the fragment tag and a boolean to the callback, then dismisses.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.config.AppMain;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

public class ConfirmDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {
    /**
     * PARAM_BTN_RIGHT_COLOR and PARAM_GRAVITY_LEFT are stored only when set, and initView checks
     * whether these keys are present rather than reading their values.
     */
    private static final String PARAM_TITLE = "t";
    private static final String PARAM_CONTENT = "c";
    private static final String PARAM_CONTENT_LINE_SPACING = "c_l_s";
    private static final String PARAM_BTN_LEFT = "l";
    private static final String PARAM_BTN_RIGHT = "r";
    private static final String PARAM_BTN_RIGHT_COLOR = "r_c";
    private static final String PARAM_GRAVITY_LEFT = "g_l";
    private static final String STATE_SAVABLE = "s_s";

    private Callback mCallback;
    /**
     * This is separate from the savable flag handed to the superclass. Only setCallback turns it
     * off; the value is kept in the saved state across recreation.
     */
    private boolean mSavable = true;

    public ConfirmDialog() {
        this(true);
    }

    public ConfirmDialog(boolean savable) {
        super(savable);
    }

    /**
     * @param title 标题
     * @param content 内容
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content) {
        // Uses the default labels and savable true. The call passes through the five-argument
        // overload to the full one, with right color 0 and content spacing 2.
        return newInstance(title, content, "取消", "确定", true);
    }

    /**
     * @param title 标题
     * @param content 内容
     * @param btnLeft 左边按钮
     * @param btnRight 右边按钮
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight) {
        // The literal 0 binds to btnRightColor, not to content spacing. The call therefore reaches
        // the seven-argument overload, which uses spacing 2 and leaves the right button color
        // unset.
        return newInstance(title, content, btnLeft, btnRight, 0, true, false);
    }

    /**
     * @param title 标题
     * @param content 内容
     * @param btnLeft 左边按钮
     * @param btnRight 右边按钮
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight, boolean savable) {
        return newInstance(title, content, btnLeft, btnRight, 0, savable, false);
    }
    
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight, boolean savable, boolean gravityLeft) {
        return newInstance(title, content, btnLeft, btnRight, 0, savable, gravityLeft);
    }

    /**
     * @param title 标题
     * @param content 内容
     * @param btnLeft 左边按钮
     * @param btnRight 右边按钮
     * @param btnRightColor 右边按钮颜色
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight, int btnRightColor) {
        return newInstance(title, content, 2, btnLeft, btnRight, btnRightColor, true, false);
    }

    /**
     * @param title 标题
     * @param content 内容
     * @param btnLeft 左边按钮
     * @param btnRight 右边按钮
     * @param btnRightColor 右边按钮颜色
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight, int btnRightColor, boolean savable) {
        return newInstance(title, content, 2, btnLeft, btnRight, btnRightColor, savable, false);
    }

    @NonNull
    public static ConfirmDialog newInstance(String title, String content, String btnLeft, String btnRight, int btnRightColor, boolean savable, boolean gravityLeft) {
        return newInstance(title, content, 2, btnLeft, btnRight, btnRightColor, savable, gravityLeft);
    }


    /**
     * Every other factory ends here, and each of them passes contentSpacing 2. That value is in
     * pixels and is added between lines by TextView.setLineSpacing.
     */
    @NonNull
    public static ConfirmDialog newInstance(String title, String content, int contentSpacing, String btnLeft, String btnRight, int btnRightColor, boolean savable, boolean gravityLeft) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_CONTENT, content);
        bundle.putInt(PARAM_CONTENT_LINE_SPACING, contentSpacing);
        bundle.putString(PARAM_BTN_LEFT, btnLeft);
        bundle.putString(PARAM_BTN_RIGHT, btnRight);
        // A color of 0 means no color and is not stored, so the layout's own button color stays.
        if (btnRightColor != 0) {
            bundle.putInt(PARAM_BTN_RIGHT_COLOR, btnRightColor);
        }
        if (gravityLeft) {
            bundle.putBoolean(PARAM_GRAVITY_LEFT, gravityLeft);
        }
        ConfirmDialog dialog = new ConfirmDialog(savable);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 右边按钮使用危险色
     */
    public ConfirmDialog danger() {
        // requireArguments throws when no arguments are set, so this works only on instances from
        // newInstance. It must run before the view is built, because initView reads the color at
        // that point.
        Bundle bundle = requireArguments();
        bundle.putInt(PARAM_BTN_RIGHT_COLOR, SkinManager.getColor(AppMain.getApplication(), R.color._danger));
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the unsavable flag set by setCallback, since the callback object itself is not
        // restored.
        if (savedInstanceState != null) {
            mSavable = savedInstanceState.getBoolean(STATE_SAVABLE, mSavable);
        }
        if (!mSavable) {
            if (savedInstanceState != null) {
                dismissAllowingStateLoss(); // savedInstanceState != null 说明重建了，这里销毁
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is saved and mCallback is not. This is why an unsavable dialog must not
        // outlive recreation.
        outState.putBoolean(STATE_SAVABLE, mSavable);
    }

    /**
     * Call this before showing. It marks the dialog unsavable, so a recreated copy without this
     * callback closes itself instead of showing with no receiver.
     */
    public ConfirmDialog setCallback(Callback callback) {
        mSavable = false;
        mCallback = callback;
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback from setCallback takes precedence. Otherwise the parent fragment is checked
        // before the host context, so a dialog shown from a child fragment manager reports to that
        // fragment.
        if (mCallback == null) {
            Fragment callback = getParentFragment();
            if (callback instanceof Callback) {
                mCallback = (Callback) callback;
            } else if (context instanceof Callback) {
                mCallback = (Callback) context;
            }
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void initView(Context context, View view) {
        Bundle bundle = getArguments();
        // Without arguments there is nothing to show, so the dialog closes instead of rendering
        // empty.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return;
        }

        TextView titleView = view.findViewById(R.id.title);
        View titleMultiXView = (View) titleView.getParent();
        // The title's parent gets a background from DrawableKit.bg built with dp16 and the skin's
        // light dialog color.
        titleMultiXView.setBackground(DrawableKit.bg(SizeKit.dp16, Skins.color(R.color._dialogLightBg)));
        TextView contentView = view.findViewById(R.id.content);
        TextView leftBtnView = view.findViewById(R.id.cancel);
        leftBtnView.setOnClickListener(this);
        TextView rightBtnView = view.findViewById(R.id.confirm);
        rightBtnView.setOnClickListener(this);

        titleView.setText(bundle.getString(PARAM_TITLE));
        contentView.setText(bundle.getString(PARAM_CONTENT));
        contentView.setLineSpacing(bundle.getInt(PARAM_CONTENT_LINE_SPACING), 1f);
        // Only the key's presence matters. The flag is stored only when true, and without it the
        // layout's gravity stays.
        if (bundle.containsKey(PARAM_GRAVITY_LEFT)) {
            contentView.setGravity(Gravity.LEFT);
        }
        leftBtnView.setText(bundle.getString(PARAM_BTN_LEFT));
        rightBtnView.setText(bundle.getString(PARAM_BTN_RIGHT));
        if (bundle.containsKey(PARAM_BTN_RIGHT_COLOR)) {
            rightBtnView.setTextColor(bundle.getInt(PARAM_BTN_RIGHT_COLOR));
        }
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) {
            return;
        }
        if (mCallback != null) {
            switch (v.getId()) {
                case R.id.cancel:
                    // The fragment tag lets one callback tell apart several dialogs it has shown.
                    // Clicks on any other id skip the callback but still dismiss.
                    mCallback.onConfirm(getTag(), false);
                    break;
                case R.id.confirm:
                    mCallback.onConfirm(getTag(), true);
                    break;
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 置空避免被引用导致泄露
        mCallback = null;
    }
    
    /** 逻辑层回调 */
    public interface Callback {
        /** @param confirmed true确认，false取消 */
        void onConfirm(String tag, boolean confirmed);
    }
    
}
