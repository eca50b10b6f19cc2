package com.sellarel.fdroid.mvp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.sellarel.fdroid.utils.ActivityPageManager;
import com.sellarel.fdroid.utils.T;
import com.sellarel.fdroid.widget.FDLoadingDialog;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * An activity with a presenter. onCreate: the presenter (initPresenter) is attached, then
 * onCreateActivity builds the screen; at the first onStart init gets the presenter's onInit
 * result, so not for an activity that finished inside onCreate (also after its super call). The
 * first activity of the process runs onInitApp before.
 */
public abstract class FDActivity<V extends FDView<D>, P extends FDPresenter<V, D>, D> extends RxAppCompatActivity implements FDView<D> {
    private static boolean sAppInitialized;
    protected P mPresenter;
    private Dialog mLoadingDialog;
    private Bundle mSavedInstanceState;
    private boolean mInitPending;
    private Throwable mInitError;

    protected abstract P initPresenter();

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    protected void onStartActivity() {
    }

    protected void onResumeActivity() {
    }

    /** Once per process, in the first activity's onCreate. */
    protected void onInitApp() throws Throwable {
    }

    /** The content the window holds before onCreateActivity sets its own; none by default. */
    protected View onInitView() {
        return null;
    }

    /** The first activity of the process is one restored from saved state: the app had been cleaned away. */
    protected void onApplicationCleaned() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        ActivityPageManager.getInstance().all().add(this);
        if (!sAppInitialized) {
            sAppInitialized = true;
            if (savedInstanceState != null) onApplicationCleaned();
            try {
                onInitApp();
            } catch (Throwable t) {
                mInitError = t;
            }
        }
        View initView = onInitView();
        if (initView != null) getDelegate().setContentView(initView);
        mPresenter = initPresenter();
        if (mPresenter != null) mPresenter.attach((V) this);
        onCreateActivity(savedInstanceState);
        mInitPending = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onStart() {
        super.onStart();
        if (mInitPending && !isFinishing()) {
            mInitPending = false;
            if (mPresenter != null) mPresenter.init((V) this, mInitError);
            else init(null, mInitError);
        }
        onStartActivity();
    }

    /** The state onCreate was given: null when the activity is new. */
    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeActivity();
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        if (mPresenter != null) mPresenter.detach();
        ActivityPageManager.getInstance().all().remove(this);
        super.onDestroy();
    }

    /** Ends when this activity reaches the event. */
    public <T> LifecycleTransformer<T> getLifecycle(ActivityEvent event) {
        return bindUntilEvent(event);
    }

    @Override
    public void fail(Throwable throwable, String info) {
        T.showS(this, info);
    }

    /** Hands on to the presenter, when it is an OnWithoutNetwork. */
    @Override
    public void withoutNetwork(Object data) {
        if (mPresenter instanceof FDPresenter.OnWithoutNetwork) ((FDPresenter.OnWithoutNetwork) mPresenter).withoutNetwork(data);
    }

    public Dialog createLoadingDialog(String msg) {
        return new FDLoadingDialog(this, 0, msg);
    }

    /** The loading dialog was shown (dialog, its message) or hidden (null). */
    public void updateLoadingDialog(Dialog dialog, String message) {
    }

    public void showLoadingDialog() {
        showLoadingDialog(true, null);
    }

    void showLoadingDialog(boolean cancelable, DialogInterface.OnCancelListener onCancel) {
        if (isFinishing()) return;
        if (mLoadingDialog == null) mLoadingDialog = createLoadingDialog(null);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setOnCancelListener(onCancel);
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
        updateLoadingDialog(mLoadingDialog, null);
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog == null) return;
        mLoadingDialog.dismiss();
        mLoadingDialog = null;
        updateLoadingDialog(null, null);
    }
}
