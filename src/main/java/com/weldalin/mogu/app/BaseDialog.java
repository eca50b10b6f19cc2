/*
 * Dialog fragment base: onCreateView inflates layoutResId(), onViewCreated passes that view to
 * initView, and onStart applies the window animation from getAnim(). The from-bottom style also
 * pins the window to the bottom at full width. setResult forwards results to the listener from
 * setDialogResult. Tasks from addTaskOnDetach run once in onDetach. Toasts go through T.showS, and
 * the loading dialog is handed to the hosting FDActivity.
 */
package com.weldalin.mogu.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.core.CoreDialog;
import com.weldalin.mogu.mvp.view.action.FragmentAction;
import com.weldalin.mogu.mvp.view.action.ToastAction;
import com.weldalin.mogu.mvp.view.dialog.DialogResult;

import java.util.ArrayList;
import java.util.List;

/**
 * App dialog: inflates {@link #layoutResId()}, hands the view to {@link #initView(Context, View)},
 * reports a result through {@link DialogResult}.
 */
public abstract class BaseDialog<V extends BaseView<D>, P extends BasePresenter<V, D>, D> extends CoreDialog<V, P, D>
        implements ToastAction, FragmentAction {
    /**
     * Stays null until setDialogResult is called; setResult does nothing while it is null.
     */
    private DialogResult mDialogResult;
    /**
     * Run in the order added, then cleared, so each task runs once for a single detach.
     */
    private final List<Runnable> mDetachTasks = new ArrayList<>();

    public BaseDialog() {
        // Dialogs are cancelable unless a subclass passes false.
        this(true);
    }

    public BaseDialog(boolean cancelable) {
        setCancelable(cancelable);
    }

    public abstract int layoutResId();

    public abstract void initView(Context context, View view);

    /** Window animation style, 0 for none. */
    protected int getAnim() {
        return 0;
    }

    @Override
    public int getTheme() {
        return R.style.BaseDialog;
    }

    @Override
    public P initPresenter() {
        // No presenter unless a subclass overrides this.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the view in the dialog itself.
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view.getContext(), view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // window is guarded.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null && getAnim() != 0) {
            window.setWindowAnimations(getAnim());
            // Bottom sheets span the full width and wrap their height; other animations keep the
            // theme's size and gravity.
            if (getAnim() == R.style.DialogAnimation_FromBottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void show(FragmentManager manager) {
        // The tag is the class's simple name, so showOne with that same name will find this
        // dialog.
        show(manager, getClass().getSimpleName());
    }

    /** Shows the dialog unless one with that tag is shown already. */
    public void showOne(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            show(manager, tag);
        }
    }

    /** A dialog whose state was not saved can't be rebuilt: dismiss it when it is recreated. */
    public void notSaveInstanceState(Bundle savedInstanceState) {
        // A non-null bundle means the dialog is being recreated rather than shown fresh.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    public BaseDialog<V, P, D> setDialogResult(DialogResult dialogResult) {
        mDialogResult = dialogResult;
        return this;
    }

    public void setResult(int result) {
        setResult(result, null);
    }

    public void setResult(int result, Object arg) {
        if (mDialogResult != null) {
            mDialogResult.onDialogResult(result, arg);
        }
    }

    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        // Nothing happens when the host is not an FDActivity or the dialog is not attached, since
        // getActivity is null then.
        if (activity instanceof FDActivity) {
            ((FDActivity<?, ?, ?>) activity).showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FDActivity) {
            ((FDActivity<?, ?, ?>) activity).hideLoadingDialog();
        }
    }

    /** Runs the task when the dialog is detached. */
    public void addTaskOnDetach(Runnable task) {
        mDetachTasks.add(task);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task must not call addTaskOnDetach while it runs, because the list is being iterated.
        for (Runnable task : mDetachTasks) {
            task.run();
        }
        mDetachTasks.clear();
    }

    @Override
    public FragmentManager fragmentManager() {
        // Child fragments shown through FragmentAction nest inside this dialog.
        return getChildFragmentManager();
    }

    @Override
    public void showSuccess(String info) {
        T.showS(requireContext(), info);
    }

    @Override
    public void showWarning(String info) {
        // Warnings look the same as success messages.
        showSuccess(info);
    }

    @Override
    public boolean showError(String error) {
        // Returns true only when a message was shown; a null error shows nothing.
        if (error != null) {
            showSuccess(error);
            return true;
        }
        return false;
    }

    public boolean isActive() {
        // True only while the dialog is attached and not being removed.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
