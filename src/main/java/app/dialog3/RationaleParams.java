/*
 * Carries a rationale dialog's texts, theme, request code and permissions. toBundle and the Bundle
 * constructor convert it to and from fragment arguments using the same six keys. The two create
 * methods build a non-cancelable platform or AppCompat alert dialog whose buttons share one
 * listener.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

class RationaleParams {
  int theme;
  int requestCode;
  String positiveButton;
  String negativeButton;
  String rationaleMsg;
  String[] permissions;

  RationaleParams(String positiveButton, String negativeButton, String rationaleMsg, int theme, int requestCode, String[] permissions) {
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.rationaleMsg = rationaleMsg;
    this.theme = theme;
    this.requestCode = requestCode;
    this.permissions = permissions;
  }
  /**
   * Builds a platform dialog with the given context and the same listener on both buttons.
   */
  AlertDialog createAlertDialog(Context context, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder;
    // A theme of 0 or below uses the context's default dialog theme. For example, a bundle lacking
    // "theme" reads as 0 and takes this default branch.
    if (theme > 0) {
      builder = new AlertDialog.Builder(context, theme);
    } else {
      builder = new AlertDialog.Builder(context);
    }
    // Both buttons get the same listener, so the listener must tell them apart by the which
    // argument.
    return builder.setCancelable(false).setPositiveButton(this.positiveButton, listener).setNegativeButton(this.negativeButton, listener).setMessage(this.rationaleMsg)
            .create();
  }
  androidx.appcompat.app.AlertDialog createAppCompatDialog(Context context, DialogInterface.OnClickListener listener) {
    androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    if (theme > 0) {
      dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, theme);
    } else {
      dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
    }
    // Mirrors createAlertDialog with the AppCompat builder, so both variants look and behave
    // alike.
    return dialogBuilder.setCancelable(false).setPositiveButton(this.positiveButton, listener).setNegativeButton(this.negativeButton, listener).setMessage(this.rationaleMsg)
            .create();
  }

  /**
   * The keys must match those read by the Bundle constructor below, or values come back as null or
   * 0.
   */
  Bundle toBundle() {
    Bundle args = new Bundle();
    args.putString("positiveButton", this.positiveButton);
    args.putString("negativeButton", this.negativeButton);
    args.putString("rationaleMsg", this.rationaleMsg);
    args.putInt("theme", this.theme);
    args.putInt("requestCode", this.requestCode);
    args.putStringArray("permissions", this.permissions);
    return args;
  }

  RationaleParams(Bundle args) {
    this.positiveButton = args.getString("positiveButton");
    this.negativeButton = args.getString("negativeButton");
    this.rationaleMsg = args.getString("rationaleMsg");
    // A missing int key reads as 0, and a missing string or array reads as null.
    this.theme = args.getInt("theme");
    this.requestCode = args.getInt("requestCode");
    this.permissions = args.getStringArray("permissions");
  }
}
