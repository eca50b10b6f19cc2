/*
 * Base presenter that sends requests through Api.get and shows a short toast when the network is
 * unavailable. It also binds observables to the view's lifecycle. lifecycle chooses the ending
 * event by the view's runtime type, so results stop arriving once a fragment's or dialog's view is
 * destroyed, or once an activity is destroyed.
 */
package com.weldalin.mogu.app.core;

import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.mvp.FDDialog;
import com.sellarel.fdroid.mvp.FDFragment;
import com.sellarel.fdroid.mvp.FDPresenter;
import com.sellarel.fdroid.mvp.model.api.FDApi;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.api.Api;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;

public class CorePresenter<V extends CoreView<D>, D> extends FDPresenter<V, D> implements FDPresenter.OnWithoutNetwork {

    @Override
    protected FDApi api() {
        return Api.get();
    }

    /**
     * 没有网络时提示
     */
    @Override
    public void withoutNetwork(Object object) {
        T.showS(getContext(), getContext().getString(R.string.network_unavailable));
    }

    // 按视图类型绑定生命周期
    @Override
    public <TT> Observable<TT> lifecycle(Observable<TT> observable) {
        // With no attached view, the observable is returned unbound.
        if (mView == null) return observable;

        if (mView instanceof FDFragment) {
            return observable.compose(((FDFragment) mView).bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        }
        if (mView instanceof FDDialog) {
            return observable.compose(((FDDialog) mView).bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        }
        // Any view that is neither an FDFragment nor an FDDialog is cast to FDActivity here.
        return observable.compose(((FDActivity) mView).bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    protected boolean dialogCancelWithFinishActivity() {
        // Returns true for every presenter built on this class unless a subclass overrides it.
        return true;
    }
}
