package com.sellarel.fdroid.utils;

import com.sellarel.fdroid.bean.TaskProgress;
import com.sellarel.fdroid.config.RxJavaConfig;
import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.mvp.FDDialog;
import com.sellarel.fdroid.mvp.FDFragment;
import com.sellarel.fdroid.mvp.model.api.FDApi;
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A piece of work off the main thread: task() runs on a worker, the Result hears of it on the main
 * thread, start first, then success or fail (or info), and stop always last.
 */
public abstract class FastTask<T> {

    /** The work; a null result skips success. */
    public abstract T task() throws Exception;

    /** Ends the task with this message for Result.fail. Throws at once; `throw error(msg)` reads the same. */
    public static RuntimeException error(String msg) {
        throw new TaskError(msg);
    }

    /** Ends the task with a message for Result.info instead of a failure. Throws at once, as error does. */
    public static RuntimeException info(String msg) {
        throw new TaskInfo(msg);
    }

    /** A Result that hands the task's outcome to an ApiFinish, errors translated by api. */
    public static <T> Result<T> resultApi(FDApi api, ApiFinish<T> finish) {
        return api.subscriber(finish);
    }

    /** The task as an Observable, on the subscriber's thread. */
    public Observable<T> fast() {
        return Observable.create(emitter -> {
            T t = task();
            if (t != null) emitter.onNext(t);
            emitter.onComplete();
        });
    }

    public void runIO() {
        runIO(new Result<T>() {
        });
    }

    public void runIO(Result<T> result) {
        run(Schedulers.io(), result, null);
    }

    /**
     * @param view the FDActivity, FDFragment or FDDialog whose end (destroy, destroy view) stops
     *             the callbacks; anything else does not
     */
    public void runIO(Result<T> result, Object view) {
        run(Schedulers.io(), result, view);
    }

    public void runCalc(Result<T> result) {
        run(Schedulers.computation(), result, null);
    }

    private void run(Scheduler scheduler, Result<T> result, Object view) {
        Observable<T> observable = fast().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
        if (view instanceof FDActivity) {
            observable = observable.compose(((FDActivity<?, ?, ?>) view).<T>bindUntilEvent(ActivityEvent.DESTROY));
        } else if (view instanceof FDFragment) {
            observable = observable.compose(((FDFragment<?, ?, ?>) view).<T>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        } else if (view instanceof FDDialog) {
            observable = observable.compose(((FDDialog<?, ?, ?>) view).<T>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        }
        observable.subscribe(result);
    }

    private static class TaskError extends RuntimeException {
        TaskError(String msg) {
            super(msg);
        }
    }

    private static class TaskInfo extends RuntimeException {
        TaskInfo(String msg) {
            super(msg);
        }
    }

    /**
     * The callbacks of a task (or of any Observable it is subscribed to), all empty by default.
     * fail gets the error's message as info; an info() message goes to info instead; any other
     * exception is first shown to RxJavaConfig.interceptor.
     */
    public abstract static class Result<T> implements Observer<T>, TaskProgress<T> {
        @Override
        public void onSubscribe(Disposable d) {
            start();
        }

        @Override
        public void onNext(T t) {
            success(t);
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof TaskInfo) {
                info(e.getMessage());
            } else if (e instanceof TaskError || RxJavaConfig.interceptor == null
                    || RxJavaConfig.interceptor.onError(e)) {
                fail(e, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            stop();
        }

        @Override
        public void onComplete() {
            stop();
        }

        @Override
        public void start() {
        }

        @Override
        public void success(T t) {
        }

        @Override
        public void fail(Throwable throwable, String info) {
        }

        @Override
        public void info(String msg) {
        }

        @Override
        public void stop() {
        }
    }
}
