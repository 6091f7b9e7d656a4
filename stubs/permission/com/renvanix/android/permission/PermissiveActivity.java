// A stand-in for the maker's permission library (com.renvanix.android.permission), which is not
// served. Written from its callers in com.renvanix.rakuraku (ActivityBase, ActivitySplashBase); it
// holds only what they use.
package com.renvanix.android.permission;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * An Activity that runs a runtime permission request through two hooks: onRequestPermissions
 * before the system dialog, and onRequestPermissionsResult(PermissionState) after it.
 */
public class PermissiveActivity extends Activity {

    private PermissionState pendingState;

    public void requestPermissions(int requestCode, String... permissions) {
        PermissionState state = new PermissionState(requestCode, permissions);
        state.update(this, false);
        onRequestPermissions(state);
    }

    /**
     * Shows the system dialog. When it cannot (below M) or need not (all granted) be shown, the
     * result hook is called at once.
     */
    public void onRequestPermissions(@NonNull PermissionState permissionState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionState.checkPermission()) {
            onRequestPermissionsResult(permissionState);
            return;
        }
        pendingState = permissionState;
        requestPermissions(permissionState.permissions, permissionState.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionState state = pendingState;
        if (state == null || state.requestCode != requestCode) {
            return;
        }
        pendingState = null;
        state.update(this, true);
        onRequestPermissionsResult(state);
    }

    public void onRequestPermissionsResult(@NonNull PermissionState permissionState) {
    }
}

