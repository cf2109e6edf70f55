// Stand-in for AndPermission 2.x's permission groups.
package com.yanzhenjie.permission.runtime;

import android.Manifest;

/**
 * Only the storage group exists here, unlike AndPermission, whose Permission.Group also defines
 * camera, location and other groups.
 */
public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
