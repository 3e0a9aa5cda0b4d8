// Stand-in for the com.yanzhenjie.permission library's AndPermission (not served by any registry): runtime
// permission check; missing permissions are asked for through a headless androidx Fragment.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {
    private AndPermission() {
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    /** True if a permission is denied and the system would show no rationale for it any more. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    static List<String> denied(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        return denied;
    }

    public static class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Request runtime() {
            return new Request(activity);
        }
    }

    public static class Request {
        private final Activity activity;
        private List<String> permissions = new ArrayList<>();
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> deniedAction;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String[] permissions) {
            this.permissions = new ArrayList<>(Arrays.asList(permissions));
            return this;
        }

        public Request rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(Action<List<String>> action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action<List<String>> action) {
            deniedAction = action;
            return this;
        }

        public void start() {
            final List<String> missing = denied(activity, permissions);
            if (missing.isEmpty()) {
                finish(missing);
                return;
            }
            if (rationale != null) {
                for (String p : missing) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                        rationale.showRationale(activity, missing, new RequestExecutor() {
                            @Override
                            public void execute() {
                                request();
                            }

                            @Override
                            public void cancel() {
                                finish(missing);
                            }
                        });
                        return;
                    }
                }
            }
            request();
        }

        void request() {
            // An activity that is not a FragmentActivity is never asked: the request ends at once
            // with onDenied for whatever is missing. The library itself can ask from any Activity.
            if (!(activity instanceof FragmentActivity)) {
                finish(denied(activity, permissions));
                return;
            }
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            PermissionFragment fragment = new PermissionFragment();
            fragment.request = this;
            fm.beginTransaction().add(fragment, "AndPermissionRequest").commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions.toArray(new String[0]), 1);
        }

        /** Calls onGranted with every permission when none is missing, else onDenied with the missing ones. */
        void finish(List<String> missing) {
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(permissions);
            } else if (deniedAction != null) {
                deniedAction.onAction(missing);
            }
        }
    }

    /** Headless fragment receiving the system's answer. */
    public static class PermissionFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            Request r = request;
            request = null;
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (r != null) r.finish(denied(r.activity, r.permissions));
        }
    }
}
