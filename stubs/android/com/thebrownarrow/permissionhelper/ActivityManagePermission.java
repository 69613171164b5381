// Stand-in for the permission helper's activity (com.thebrownarrow:permissionhelper, not served): asks through the platform's permission request.
package com.thebrownarrow.permissionhelper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class ActivityManagePermission extends AppCompatActivity {
    private PermissionResult permissionResult;

    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        if (Permissions.granted(this, permissions)) {
            result.permissionGranted();
            return;
        }
        permissionResult = result;
        ActivityCompat.requestPermissions(this, permissions, Permissions.REQUEST_CODE);
    }

    public boolean isPermissionsGranted(Context context, String[] permissions) {
        return Permissions.granted(context, permissions);
    }

    public void openSettingsApp(Context context) {
        Permissions.openSettings(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Permissions.REQUEST_CODE && permissionResult != null) {
            PermissionResult result = permissionResult;
            permissionResult = null;
            Permissions.deliver(result, this, permissions, grantResults);
        }
    }
}
