package com.sellarel.fdroid.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Events posted to whoever listens for their class at that moment.
 */
public class RxBus {
    private static final RxBus sInstance = new RxBus();
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus get() {
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * Listens, once subscribe() is called, for the events of one class, delivered on the scheduler
     * until dispose() or the transformer's end (e.g. a lifecycle).
     */
    public abstract static class BindEvent<T> implements Consumer<T> {
        private final Class<T> mClass;
        private final ObservableTransformer<T, T> mTransformer;
        private final Scheduler mScheduler;
        private Disposable mDisposable;

        public BindEvent(Class<T> clazz, Scheduler scheduler) {
            this(clazz, null, scheduler);
        }

        public BindEvent(Class<T> clazz, ObservableTransformer<T, T> transformer, Scheduler scheduler) {
            mClass = clazz;
            mTransformer = transformer;
            mScheduler = scheduler;
        }

        /**
         * accept threw.
         *
         * @return true to go on listening; false ends the listening and hands the error to RxJava
         */
        public boolean onError(Throwable throwable) {
            return false;
        }

        public BindEvent<T> subscribe() {
            Observable<T> events = get().mBus.ofType(mClass);
            if (mTransformer != null) events = events.compose(mTransformer);
            mDisposable = events.observeOn(mScheduler).subscribe(event -> {
                try {
                    accept(event);
                } catch (Throwable e) {
                    if (!onError(e)) throw e;
                }
            }, RxJavaPlugins::onError);
            return this;
        }

        public void dispose() {
            if (mDisposable != null) mDisposable.dispose();
        }
    }
}
