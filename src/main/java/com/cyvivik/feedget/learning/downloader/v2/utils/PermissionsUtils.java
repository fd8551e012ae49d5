package com.cyvivik.feedget.learning.downloader.v2.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Runtime permission requests made from a fragment. The answer comes back to the fragment's
 * onRequestPermissionsResult with the given request code.
 */
public class PermissionsUtils {

    /**
     * Request code of requestStoragePermissions, the one ZipDownloadAbstractFragment handles.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE = 10;

    /**
     * @return true when every permission is already granted; otherwise they are requested and
     *         false is returned. When the user refused them before, the explanation is shown first
     *         in a snackbar whose action makes the request.
     */
    public static boolean request(final Fragment fragment, final String[] permissions, final int requestCode, int explanationResId) {
        boolean granted = true;
        boolean showExplanation = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                showExplanation = showExplanation || fragment.shouldShowRequestPermissionRationale(permission);
            }
        }

        if (!granted) {
            if (showExplanation) {
                Snackbar.make(fragment.getView(), explanationResId, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fragment.requestPermissions(permissions, requestCode);
                            }
                        }).show();
            } else {
                fragment.requestPermissions(permissions, requestCode);
            }
        }
        return granted;
    }

    public static boolean requestStoragePermissions(Fragment fragment, int explanationResId) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return request(fragment, permissions, PERMISSIONS_REQUEST_STORAGE, explanationResId);
    }

    /**
     * Opens the system settings page of this application, where the user can grant what was
     * refused.
     */
    public static void startInstalledAppDetailsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
