package com.sellarel.fdroid.mvp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellarel.fdroid.mvp.model.api.FDApi;
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish;
import com.sellarel.fdroid.utils.FastTask;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The logic of a screen (an FDActivity, FDFragment or FDDialog), which it reaches as mView while
 * attached.
 */
public abstract class FDPresenter<V extends FDView<D>, D> {
    protected V mView;
    private boolean mInitAsync;

    /** A presenter that also hears when withNet found no network. */
    public interface OnWithoutNetwork {
        void withoutNetwork(Object object);
    }

    protected abstract FDApi api();

    /** The view is attached. */
    protected void onAttach() {
    }

    /** The view is about to go. */
    protected void onDetach() {
    }

    /**
     * Loads what the view's init gets, once after the view is created.
     *
     * @param initAsync true when it runs off the main thread (asyncInit)
     */
    protected D onInit(boolean initAsync) throws Exception {
        return null;
    }

    /** Runs onInit on an I/O thread; init then reaches the view on the main thread. */
    @SuppressWarnings("unchecked")
    public <P> P asyncInit() {
        mInitAsync = true;
        return (P) this;
    }

    /** The view is attached. */
    public boolean isActive() {
        return mView != null;
    }

    public Context getContext() {
        if (mView instanceof Fragment) return ((Fragment) mView).getContext();
        return mView instanceof Context ? (Context) mView : null;
    }

    public FragmentActivity requireActivity() {
        if (mView instanceof Fragment) return ((Fragment) mView).requireActivity();
        if (mView instanceof FragmentActivity) return (FragmentActivity) mView;
        throw new IllegalStateException("Presenter " + this + " not attached to an activity.");
    }

    /** Ends the observable with the view. */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> lifecycle(Observable<T> observable) {
        if (mView instanceof LifecycleProvider) return observable.compose(((LifecycleProvider<?>) mView).<T>bindToLifecycle());
        return observable;
    }

    /** Ends when the view's activity reaches the event. */
    public <T> LifecycleTransformer<T> getLifecycle(ActivityEvent event) {
        return ((RxAppCompatActivity) requireActivity()).bindUntilEvent(event);
    }

    /** Ends when the view (a fragment or dialog) reaches the event. */
    @SuppressWarnings("unchecked")
    public <T> LifecycleTransformer<T> getLifecycle(FragmentEvent event) {
        return ((LifecycleProvider<FragmentEvent>) mView).bindUntilEvent(event);
    }

    /**
     * The observable, if there is a network when it is subscribed; otherwise nothing is requested,
     * the view hears withoutNetwork and the observable completes empty.
     */
    public <T> Observable<T> withNet(Observable<T> observable) {
        return Observable.defer(() -> {
            if (isConnected()) return observable;
            if (mView != null) mView.withoutNetwork(null);
            return Observable.<T>empty();
        });
    }

    public <T> FastTask.Result<T> subscriber(ApiFinish<T> finish) {
        return api().subscriber(finish);
    }

    /** The loading dialog of the view's activity; cancelling it finishes the activity when dialogCancelWithFinishActivity. */
    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        FDActivity<?, ?, ?> activity = fdActivity();
        if (activity == null) return;
        activity.showLoadingDialog(cancelable, dialog -> {
            if (dialogCancelWithFinishActivity()) activity.finish();
        });
    }

    public void hideDialog() {
        FDActivity<?, ?, ?> activity = fdActivity();
        if (activity != null) activity.hideLoadingDialog();
    }

    protected boolean dialogCancelWithFinishActivity() {
        return false;
    }

    void attach(V view) {
        mView = view;
        onAttach();
    }

    void detach() {
        onDetach();
        mView = null;
    }

    /** Runs onInit (now, or off the main thread after asyncInit) and hands the result to view.init. */
    @SuppressWarnings("unchecked")
    void init(V view, Throwable error) {
        if (error != null) {
            view.init(null, error);
        } else if (!mInitAsync) {
            D data;
            try {
                data = onInit(false);
            } catch (Throwable t) {
                view.init(null, t);
                return;
            }
            view.init(data, null);
        } else {
            Observable.fromCallable(() -> new Object[]{onInit(true)})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (mView == view) view.init((D) result[0], null);
                    }, t -> {
                        if (mView == view) view.init(null, t);
                    });
        }
    }

    private FDActivity<?, ?, ?> fdActivity() {
        Object activity = mView instanceof Fragment ? ((Fragment) mView).getActivity() : mView;
        return activity instanceof FDActivity ? (FDActivity<?, ?, ?>) activity : null;
    }

    private boolean isConnected() {
        Context context = getContext();
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
