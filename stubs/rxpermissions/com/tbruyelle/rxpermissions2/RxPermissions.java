// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): only the members this app calls.
// Permissions not yet granted are asked from the system through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * On subscription emits once whether every given permission is granted, then completes. When
     * some are not granted yet, the system is asked for them first.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            if (permissions == null || permissions.length == 0) {
                return Observable.error(new IllegalArgumentException("RxPermissions.request requires at least one permission"));
            }
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) missing.add(permission);
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            // Reached only for permissions not granted at install; the library counts every
            // permission as granted before Android 6.0, while this stub answers false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before Android 6.0 permissions are granted at install time only.
                return Observable.just(false);
            }
            return getFragment().ask(missing.toArray(new String[0]));
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(TAG);
        if (existing instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) existing;
        }
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    /**
     * View-less fragment that sends the permission request and receives the system's answer.
     */
    public static class RxPermissionsFragment extends Fragment {
        private final Map<Integer, AsyncSubject<Boolean>> pending = new HashMap<>();
        private int nextRequestCode = 1;

        Observable<Boolean> ask(String[] permissions) {
            // Request codes from a fragment must fit in the lower 16 bits.
            int requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode % 0xFFFF + 1;
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            pending.put(requestCode, subject);
            // An AsyncSubject keeps the answer for a subscriber that comes after it.
            requestPermissions(permissions, requestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            AsyncSubject<Boolean> subject = pending.remove(requestCode);
            if (subject == null) return;
            // An empty answer means the request was cancelled: that counts as not granted.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            subject.onNext(allGranted);
            subject.onComplete();
        }
    }
}
