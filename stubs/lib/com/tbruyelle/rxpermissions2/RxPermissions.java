/**
 * Stand-in for the RxPermissions library (not served here): asks for runtime permissions through a
 * headless fragment of the activity; requestEachCombined emits one Permission, granted only when
 * all are, with the rationale flag set when any refused one should show a rationale.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            String name = TextUtils.join(", ", permissions);
            if (missing.isEmpty()) return Observable.just(new Permission(name, true, false));
            // One headless fragment and one subject serve every call here, so a request made while
            // another is still waiting overwrites its name and pending set; the real library keeps
            // a subject for each permission.
            RequestFragment fragment = fragment();
            fragment.mName = name;
            fragment.mPending = missing.toArray(new String[0]);
            fragment.request();
            return fragment.mSubject.take(1);
        });
    }

    private RequestFragment fragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> mSubject = PublishSubject.create();
        String mName;
        String[] mPending;

        void request() {
            if (mPending != null) requestPermissions(mPending, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            boolean granted = permissions.length > 0;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            mPending = null;
            mSubject.onNext(new Permission(mName, granted, rationale));
        }
    }
}
