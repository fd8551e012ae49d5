package com.garrino.gak.ui.utils;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.garrino.genericak.R;

public class ToolbarUtils {
  /**
   * If models >= Android L
   * Elevate the Toolbar (Material Design) or remove its elevation.
   *
   * @param context         The context
   * @param currentToolbar  The Toolbar
   * @param desiredElevated The status of the Toolbar ASAP
   */
  public static void toggleElevation(Context context, View currentToolbar, boolean desiredElevated) {
    // If the Toolbar is not empty
    if (currentToolbar != null) {
      // If the Toolbar has to be elevated
      if (desiredElevated) {
        // If the models is >= Android L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Elevation needs API 21, so below that both branches do nothing. A null toolbar is
          // ignored.
          currentToolbar.setElevation(context.getResources().getDimension(R.dimen.appbar_elevation));
        }
      } else {
        // Remove the elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          currentToolbar.setElevation(0);
        }
      }
    }
  }

  /**
   * Same rules as the View overload, applied to an ActionBar.
   */
  public static void toggleElevation(Context context, ActionBar currentToolbar, boolean desiredElevated) {
    // If the Toolbar is not empty
    if (currentToolbar != null) {
      // If the Toolbar has to be elevated
      if (desiredElevated) {
        // If the models is >= Android L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          currentToolbar.setElevation(context.getResources().getDimension(R.dimen.appbar_elevation));
        }
      } else {
        // Remove the elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          currentToolbar.setElevation(0);
        }
      }
    }
  }

  /**
   * The result is in pixels.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    // getIdentifier returns 0 when the platform defines no such dimen, so the height falls back to
    // 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }
}
