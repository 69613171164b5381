// Stand-in for the permission helper's shared checks (com.thebrownarrow:permissionhelper, not served).
package com.thebrownarrow.permissionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

final class Permissions {
    static final int REQUEST_CODE = 42;

    static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    /** Forever denied: a permission refused and the system no longer shows the rationale (don't ask again). */
    static void deliver(PermissionResult result, Activity activity, String[] permissions, int[] grantResults) {
        boolean denied = grantResults.length == 0;
        boolean forever = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                forever |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (!denied) {
            result.permissionGranted();
        } else if (forever) {
            result.permissionForeverDenied();
        } else {
            result.permissionDenied();
        }
    }
}
