// A stand-in for the maker's permission library (com.renvanix.android.permission), which is not
// served. Written from its callers in com.renvanix.rakuraku (ActivitySplashBase); it holds only
// what they use.
package com.renvanix.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * The state of one permission request made through PermissiveActivity.requestPermissions.
 */
public class PermissionState {
    final int requestCode;
    final String[] permissions;

    private boolean granted;
    private boolean rationaleShown;
    private boolean rationaleShowable;

    PermissionState(int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * Reads the grants and the rationale flags again. dialogAnswered is true when this is the
     * answer to the system's permission dialog.
     */
    void update(Activity activity, boolean dialogAnswered) {
        granted = true;
        rationaleShowable = false;
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)) {
                    rationaleShowable = true;
                }
            }
        }
        rationaleShown = dialogAnswered;
    }

    /** All requested permissions are granted. */
    public boolean checkPermission() {
        return granted;
    }

    public List<String> getAllPermissions() {
        return Arrays.asList(permissions);
    }

    /** The system's permission dialog was shown for this request and answered. */
    public boolean isRationaleShown() {
        return rationaleShown;
    }

    /** The system would still show its dialog for a denied permission (it was not denied for good). */
    public boolean isRationaleShowable() {
        return rationaleShowable;
    }
}
