/*
 * Shows a non-cancelable prompt saying the sign-in has expired, reusing the prompt layout with
 * fixed texts. The button opens the login screen but does not close the dialog. Instead, every
 * onResume, for example on returning from login, checks the stored token and dismisses only once
 * it is valid. Showing always goes through showOne with a single fixed tag.
 */
package com.weldalin.mogu.mvp.view.gate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

/**
 * Token过期，需要重新登录
 */
public class TokenInvalidDialog extends BaseDialog<BaseView<Object>,BasePresenter<BaseView<Object>,Object>,Object> implements View.OnClickListener {
    
    public static TokenInvalidDialog newInstance() {
        return new TokenInvalidDialog();
    }

    public TokenInvalidDialog() {
        // Passing false keeps the user from dismissing the dialog without signing in again.
        super(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(Context context, View view) {
        view.findViewById(R.id.border).setBackground(DrawableKit.bg(SizeKit.dp16, Color.WHITE));
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        
        title.setText("安全提示");
        content.setText("您的身份认证已过期,请尝试重新登录");
        confirm.setText("重新登录");
    }

    @Override
    public void onClick(View v) {
        if (Views.isFastDoubleClick(v)) return;
        // This does not dismiss; if the user leaves login without signing in, the dialog is still
        // showing when it resumes.
        LoginActivity.Companion.start(requireContext());
    }

    @Override
    public void show(FragmentManager manager) {
        // Every show call uses the tag "TokenInvalid" through showOne.
        super.showOne(manager, "TokenInvalid");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 校验 Token 是否有效
        if (Master.self().tokenValid()) {
            // The state-loss variant lets this run even if the host's state was already saved.
            dismissAllowingStateLoss();
        }
    }

    @LayoutRes
    @Override
    public int layoutResId() {
        return R.layout.dialog_prompt;
    }
}
