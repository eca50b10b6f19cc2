package com.sellarel.fdroid.mvp;

import android.os.Bundle;
import android.view.View;

import com.sellarel.fdroid.utils.T;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment;

/**
 * A dialog fragment with a presenter (initPresenter, in onCreate). Each time its view is created the
 * presenter is attached, and once it is set up init gets the presenter's onInit result; the
 * presenter is detached with the view.
 */
public abstract class FDDialog<V extends FDView<D>, P extends FDPresenter<V, D>, D> extends RxAppCompatDialogFragment implements FDView<D> {
    protected P mPresenter;

    protected abstract P initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) mPresenter.attach((V) this);
    }

    /** After the whole view set-up (also of a view built without onCreateView). */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter == null) {
            init(null, null);
            return;
        }
        if (!mPresenter.isActive()) mPresenter.attach((V) this);
        mPresenter.init((V) this, null);
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) mPresenter.detach();
        super.onDestroyView();
    }

    /** Ends when this dialog reaches the event. */
    public <T> LifecycleTransformer<T> getLifecycle(FragmentEvent event) {
        return bindUntilEvent(event);
    }

    @Override
    public void init(D data, Throwable throwable) {
    }

    @Override
    public void fail(Throwable throwable, String info) {
        if (getContext() != null) T.showS(getContext(), info);
    }

    /** Hands on to the presenter, when it is an OnWithoutNetwork. */
    @Override
    public void withoutNetwork(Object data) {
        if (mPresenter instanceof FDPresenter.OnWithoutNetwork) ((FDPresenter.OnWithoutNetwork) mPresenter).withoutNetwork(data);
    }
}
