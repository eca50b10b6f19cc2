/**
 * Stand-in for the XPopup library (not served here): a popup is a full-window view added over the
 * activity's decor view. Child 0 is the popup container, whose child is the inflated content
 * (getImplLayoutId). Back and outside touches dismiss it unless the builder turned that off.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public abstract class BasePopupView extends FrameLayout {
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();
    protected View contentView;
    protected FrameLayout popupContainer;
    private boolean mCreated;
    private boolean mShowing;
    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (popupInfo.dismissOnBackPressed) dismiss();
        }
    };

    /** With moveUpToKeyboard, the container rises by the soft keyboard's height while it is open. */
    private final ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getRootView();
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int keyboard = root.getHeight() - frame.bottom;
            boolean open = keyboard > 100 * getResources().getDisplayMetrics().density;
            popupContainer.setTranslationY(open ? -keyboard : 0);
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The content view; by default the inflated getImplLayoutId(). */
    protected View createImplView(FrameLayout container) {
        int id = getImplLayoutId();
        return id == 0 ? null : LayoutInflater.from(getContext()).inflate(id, container, false);
    }

    /** Where the container sits inside the popup. */
    protected abstract FrameLayout.LayoutParams getContainerLayoutParams();

    /** Where the popup sits over the decor view: the whole window by default. */
    protected FrameLayout.LayoutParams getPopupLayoutParams(ViewGroup decor) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public BasePopupView show() {
        if (mShowing) return this;
        Activity activity = findActivity(getContext());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (!mCreated) {
            mCreated = true;
            popupContainer = new FrameLayout(getContext());
            contentView = createImplView(popupContainer);
            if (contentView != null) popupContainer.addView(contentView);
            addView(popupContainer, getContainerLayoutParams());
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : 0);
        if (popupInfo.callback != null) popupInfo.callback.beforeShow(this);
        // This stub adds the popup at once with no animation; XPopup animates the content and the
        // shadow in, so its onShow comes after that animation.
        decor.addView(this, getPopupLayoutParams(decor));
        mShowing = true;
        if (activity instanceof ComponentActivity) {
            mBackCallback.remove();
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(mBackCallback);
            mBackCallback.setEnabled(true);
        }
        if (popupInfo.moveUpToKeyboard) getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardWatcher);
        requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                if (mShowing) onShow();
            }
        });
        return this;
    }

    public void dismiss() {
        if (!mShowing) return;
        mShowing = false;
        mBackCallback.setEnabled(false);
        mBackCallback.remove();
        if (popupInfo.callback != null) popupInfo.callback.beforeDismiss(this);
        getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardWatcher);
        // This stub removes the popup at once; XPopup first plays its dismiss animation and only
        // then takes the view away.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            Rect r = new Rect();
            popupContainer.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("A popup needs an activity context");
    }
}
