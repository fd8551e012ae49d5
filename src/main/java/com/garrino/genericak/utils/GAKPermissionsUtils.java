/*
 * Asks for fine and coarse location together for a fragment under request code
 * PERMISSIONS_REQUEST_LOCATIONS, passes the explanation string resource to the inherited request
 * helper, and returns what that helper reports.
 */
package com.garrino.genericak.utils;

import android.support.v4.app.Fragment;

import com.cyvivik.feedget.learning.downloader.v2.utils.PermissionsUtils;

public class GAKPermissionsUtils extends PermissionsUtils {

    public static final int PERMISSIONS_REQUEST_LOCATIONS = 20;

    public static boolean requestLocationPermissions(Fragment fragment, int contextExplanationResId) {
        String[] permissions = {
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION};

        return request(fragment, permissions, PERMISSIONS_REQUEST_LOCATIONS, contextExplanationResId);
    }

}
