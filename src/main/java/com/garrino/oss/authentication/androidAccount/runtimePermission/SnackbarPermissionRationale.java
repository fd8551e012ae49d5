/*
 * Lets an activity supply the view that permission rationale snackbars attach to.
 */
package com.garrino.oss.authentication.androidAccount.runtimePermission;

import android.view.View;

public interface SnackbarPermissionRationale
{

	View getSnackBarContainer();

}
