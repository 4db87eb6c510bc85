/*
 * A stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions, the RxJava 1 line), not
 * RxPermissions itself: that artifact is served by no registry. request() asks the Activity for
 * the permissions through a headless fragment and emits one Boolean, true when every one of them
 * is granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one permission");
        }
        if (allGranted(permissions)) {
            return Observable.just(true);
        }
        // This stub asks at once, while RxPermissions asks only on subscribe, so subscribe before
        // the result arrives or it is missed.
        PublishSubject<Boolean> subject = PublishSubject.create();
        RxPermissionsFragment fragment = fragment();
        fragment.request(permissions, subject);
        return subject;
    }

    private boolean allGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private RxPermissionsFragment fragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }
}
