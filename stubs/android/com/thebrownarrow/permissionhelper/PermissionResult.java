// Stand-in for the permission helper's callback (com.thebrownarrow:permissionhelper, not served).
package com.thebrownarrow.permissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
