package com.sellarel.fdroid.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Inflates layouts on a background thread and hands them over on the main thread (inflating there
 * instead when a layout cannot be inflated off it).
 */
public class AsyncLayoutInflaterPlus {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }

    /**
     * @param attachToParent add the view to parent (on the main thread) before the listener hears of it
     */
    public void inflate(Context context, int resid, ViewGroup parent, boolean attachToParent, OnInflateFinishedListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mExecutor.execute(() -> {
            View view;
            try {
                view = inflater.inflate(resid, parent, false);
            } catch (RuntimeException e) {
                view = null;
            }
            View inflated = view;
            mHandler.post(() -> {
                View v = inflated != null ? inflated : inflater.inflate(resid, parent, false);
                if (attachToParent) parent.addView(v);
                listener.onInflateFinished(v, resid, parent);
            });
        });
    }
}
