// Stand-in for the PermissionMadeEasy library (not served by the registries here): a builder over
// ActivityCompat.requestPermissions. The answer reaches the activity's onRequestPermissionsResult.
package com.somesh.permissionmadeeasy.helper;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionHelper {

    private final Builder builder;

    private PermissionHelper(Builder builder) {
        this.builder = builder;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public void requestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        for (Permission permission : builder.permissions) {
            Collections.addAll(permissions, permission.getPermissions());
        }
        ActivityCompat.requestPermissions(builder.activity, permissions.toArray(new String[0]), builder.requestCode);
    }

    public static class Builder {
        private Activity activity;
        private int requestCode;
        private Permission[] permissions = new Permission[0];

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setPermissionResultCallback(PermissionListener listener) {
            return this;
        }

        public Builder askFor(Permission... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder rationalMessage(String message) {
            return this;
        }

        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }
}
