/*
 * Base activity that sets up window chrome and content for the app's screens. onCreate tints the
 * status and navigation bars through ImmersionBar. Each setContentView overload paints the decor
 * background, calls preInitView, attaches the content, then runs initView and afterInitView,
 * setting the initialized flag between those two calls. A colour field left null falls back to
 * Skins.getBackground1. A main-looper Handler is created on first use for post calls and emptied
 * in onDestroy, and getResources pins the font scale to 1.0.
 */
package com.weldalin.mogu.app.core;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.widget.FDLoadingDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.weldalin.mogu.mvp.model.kit.AppManager;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.mvp.model.kit.Skins;

public abstract class CoreActivity<V extends CoreView<D>, P extends CorePresenter<V, D>, D> extends FDActivity<V, P, D> {
    /**
     * statusBarColor and statusBarDarkMode are read only once, in initStatusBar during onCreate;
     * after that, changes must go through setStatusBarColor or toggleStatusMode.
     */
    protected Integer statusBarColor;
    protected Boolean statusBarDarkMode;
    /**
     * Null paints Skins.getBackground1, 0 leaves the decor background untouched, and any other
     * value is painted as a colour; it stays set, so every later setContentView reuses it.
     */
    protected Integer backgroundColor;
    private boolean mIsViewInitialized;

    @Override
    public Dialog createLoadingDialog(String msg) {
        // Builds a new loading dialog on each call, with the transparent dialog style and the
        // given message.
        return new FDLoadingDialog(this, com.weldalin.mogu.R.style.DialogTransparent, msg);
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // 使用支持换肤的 Delegate
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass onCreate, so the colour fields must already hold their values
        // by then, for example from field initializers.
        initStatusBar();
    }

    protected void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        // 着色状态栏，未指定时使用背景色
        if (statusBarColor != null) {
            bar.statusBarColorInt(statusBarColor);
        } else {
            bar.statusBarColorInt(Skins.getBackground1());
        }
        if (statusBarDarkMode != null) {
            bar.statusBarDarkFont(statusBarDarkMode, 0.6f);
        } else {
            // 日间模式为深色字，夜间为浅色字
            bar.statusBarDarkFont(!SkinManager.isNight(), 0.6f);
        }
        // 导航栏使用背景色
        bar.navigationBarColorInt(Skins.getBackground1());
        bar.init();
    }

    /**
     * @param bgInt 设置默认背景Color
     */
    public void setContentView(@LayoutRes int id, int bgInt) {
        // Example: setContentView(layout, 0) stores 0, and drawBackground then skips painting,
        // leaving the window's existing background.
        backgroundColor = bgInt;
        // Dispatches to the overridden one-argument setContentView, so the background, preInitView
        // and initView steps still run.
        setContentView(id);
    }
    /**
     * @param bgInt 设置默认背景Color
     */
    public void setContentView(View view, int bgInt) {
        backgroundColor = bgInt;
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The background is painted before the content is attached, and initView runs only after
        // super.setContentView, so it can look up views; the other two overloads keep the same
        // order.
        drawBackground();
        preInitView();
        super.setContentView(layoutResID);
        callInitView();
    }

    @Override
    public void setContentView(View view) {
        drawBackground();
        preInitView();
        super.setContentView(view);
        callInitView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        drawBackground();
        preInitView();
        super.setContentView(view, params);
        callInitView();
    }

    @Override
    protected void onInitApp() throws Throwable {
        super.onInitApp();
        // The superclass init runs first; AppManager is told of startup only if that call
        // completed without throwing.
        AppManager.onAppStartup(this);
    }

    @Override
    protected View onInitView() {
        return new ViewStub(this);
    }

    protected void drawBackground() {
        if (backgroundColor != null) {
            // 为 0 时不设置背景
            if (backgroundColor != 0) {
                setBackground(backgroundColor);
            }
        } else {
            setBackground(Skins.getBackground1());
        }
    }

    private void callInitView() {
        // initView must return before the flag flips, so isViewInitialized reads false inside
        // initView and true inside afterInitView.
        initView();
        mIsViewInitialized = true;
        afterInitView();
    }

    protected void afterInitView() {
    }

    @Override
    public void init(D data, Throwable throwable) {
    }

    protected abstract void initView();

    @Override
    protected void onApplicationCleaned() {
    }

    protected void preInitView() {
    }

    public boolean isViewInitialized() {
        return mIsViewInitialized;
    }

    public void setBackground(@ColorInt int color) {
        // All three background setters act on the window's decor view, not on the content layout.
        getWindow().getDecorView().setBackgroundColor(color);
    }
    public void setBackground(Drawable drawable) {
        getWindow().getDecorView().setBackground(drawable);
    }
    public void setBackgroundResource(@DrawableRes int res) {
        getWindow().getDecorView().setBackgroundResource(res);
    }

    // 第一次使用 handler 的时候才创建
    private Handler handler;
    /**
     * Subclasses may override this to supply another Handler; it is called only on the first
     * getHandler call.
     */
    protected Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }
    public Handler getHandler() {
        // Created on first use only, so onDestroy has nothing to clear when no task was ever
        // posted.
        if (handler == null) {
            handler = createHandler();
        }
        return handler;
    }
    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }
    /** 待执行的任务在 onDestroy 时清除
     * @param runnable one task
     * @param delayMillis durationMs
     */
    public void post(Runnable runnable, long delayMillis) {
        // Tasks still pending when onDestroy runs are removed and never execute.
        getHandler().postDelayed(runnable, delayMillis);
    }

    public void toggleStatusMode(boolean mode) {
        ImmersionBar.with(this).statusBarDarkFont(mode, 0.6f).init();
    }
    public void setStatusBarColor(@ColorInt int color) {
        ImmersionBar.with(this).statusBarColorInt(color).init();
    }

    /**
     * 隐藏状态栏
     */
    public void fullscreen(boolean flag) {
        if (flag) {
            // Touches only FLAG_FULLSCREEN, unlike fullscreenWindow, which also toggles
            // FLAG_LAYOUT_NO_LIMITS.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    public void fullscreenWindow(boolean flag) {
        // Edits the attributes and writes them back with setAttributes, so both flag changes apply
        // together; each and-not clears one flag and leaves the others as they were.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (flag) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().setAttributes(lp);
    }

    public boolean isActive() {
        // Stays true while the activity is finishing and turns false only once it is destroyed.
        return !isDestroyed();
    }

    /** 固定字体大小 */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A copy of the Configuration with the default fontScale is applied only when fontScale
        // differed from the default.
        if (res.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending runnable and message, delayed posts included,
            // before the superclass teardown.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
