/*
 * Static helpers that build and show dialogs: message alerts titled with the app name,
 * custom-layout alerts, and a progress dialog the user cannot cancel. The short alert overloads
 * all end in the five-argument alert, which gets a builder from getDialogBuilder and shows the
 * dialog at once. Yes, no and ok buttons appear only for the listeners that are passed in.
 * headerAlert serves both the authentication and the premium variants, which differ only in the
 * layout they inflate.
 */
package com.garrino.gak.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.garrino.genericak.R;

public class DialogUtils {

  public static void alert(Context context, String message,
                                         DialogInterface.OnClickListener listener) {
    // Only a positive listener is given, so the dialog shows a single yes button.
    alert(context, message, listener, null, null);
  }

  public static void alert(Context context, @StringRes int resId) {
    alert(context, context.getString(resId));
  }

  public static void alert(Context context, String message) {
    // A do-nothing neutral listener is passed because a null listener adds no button, which would
    // leave this alert with no button at all.
    alert(context, message, null, null, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //Do nothing
      }
    });
  }

  public static void alert(Context context, String message,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener neutralListener) {
    AlertDialog.Builder builder = getDialogBuilder(context, message);
    // Each button is added only when its listener is non-null, so passing three nulls yields a
    // dialog with no buttons.
    if (positiveListener != null) {
      builder.setPositiveButton(android.R.string.yes, positiveListener);
    }
    if (negativeListener != null) {
      builder.setNegativeButton(android.R.string.no, negativeListener);
    }
    if (neutralListener != null) {
      builder.setNeutralButton(android.R.string.ok, neutralListener);
    }
    builder.create().show();
  }

  private static AlertDialog.Builder getDialogBuilder(Context context, String message) {
    return new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message);
  }

  public static void authenticationAlert(Context context, View.OnClickListener positiveListener,
                                         DialogInterface.OnDismissListener onDismissListener) {
    headerAlert(context, positiveListener, onDismissListener, R.layout.view_limited_access_dialog);
  }

  public static void premiumAlert(Context context, View.OnClickListener positiveListener,
                                  DialogInterface.OnDismissListener onDismissListener) {
    headerAlert(context, positiveListener, onDismissListener, R.layout.view_premium_dialog);
  }

  public static void headerAlert(Context context, View.OnClickListener positiveListener,
                                 DialogInterface.OnDismissListener onDismissListener, int layoutId) {
    // The layout must contain views with the positiveButton and negativeButton ids, because the
    // calls below use the results of findViewById directly.
    View view = LayoutInflater.from(context).inflate(layoutId, null);

    final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).create();

    view.findViewById(R.id.positiveButton)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog closes on every positive tap, even when positiveListener is null.
            alertDialog.dismiss();
            if (positiveListener != null) {
              positiveListener.onClick(v);
            }
          }
        });

    if (onDismissListener != null) {
      alertDialog.setOnDismissListener(onDismissListener);
    }

    // The negative button only dismisses, so callers hear about it only through onDismissListener.
    view.findViewById(R.id.negativeButton)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            alertDialog.dismiss();
          }
        });

    alertDialog.show();
  }

  /**
   * The dialog is returned because setCancelable(false) stops the user from closing it, so the
   * caller must dismiss it.
   */
  public static AppCompatDialog showProgressDialog(Context context, int title) {
    AppCompatDialog progressDialog = buildProgressDialog(context, title);
    progressDialog.show();
    return progressDialog;
  }

  private static AppCompatDialog buildProgressDialog(Context context, int title) {
    AppCompatDialog dialog = new AppCompatDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert_Titled);
    dialog.setTitle(title);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog_progress);

    return dialog;
  }
}
