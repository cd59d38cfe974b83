// Stand-in for PermissionMadeEasy's result listener (see PermissionHelper).
package com.somesh.permissionmadeeasy.intefaces;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, ArrayList<String> grantedPermissions);

    void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions);
}
