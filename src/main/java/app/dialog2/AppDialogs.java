/*
 * Static helpers that build AlertDialogFragment instances for warnings, network and generic
 * errors, a system alert, a settings prompt and an activation notice, and show them at once
 * through the activity's support fragment manager. Most of them go through showDialog, which fixes
 * the STANDARD style, centred gravity and the dialogAccent id, and takes a fragment tag. showAlert
 * adds the alert icon style and the "ALERT" tag. showSystemAlert and showActivationDialog call a
 * longer constructor directly. Empty strings are passed where a message or button text is not
 * used.
 */
package app.dialog2;

import resources.CommonStrings;
import app.dialog.AlertDialogFragment;
import styles.AlertIconStyle;
import com.evdabex.telekardia.utils.AppUtils;
import shared.SharedStrings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.DrawableResources;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;

public class AppDialogs {

    /**
     * The warning carries only a title and one button; the message, negative and neutral texts are
     * empty and no listener is given.
     */
    public static void showWarning(FragmentActivity activity) {
        showAlert(activity, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                activity.getString(StringResources.warningTitle), "", activity.getString(StringResources.alertButtonText), "", "", null);
    }

    public static void showNetworkError(FragmentActivity activity) {
        showNetworkErrorWith(activity, null);
    }

    /**
     * Tagged NETWORK_FAILURE. The listener, which may be null, is handed straight to the dialog.
     */
    public static void showNetworkErrorWith(FragmentActivity activity, AlertDialogFragment.AlertDialogListener listener) {
        showDialog(activity, "NETWORK_FAILURE", AlertDialogFragment.ErrorDialogIcon.NETWORK_ERROR,
                activity.getString(StringResources.networkErrorTitle), activity.getString(StringResources.networkErrorMessage),
                activity.getString(StringResources.alertButtonText), "", "", listener, AlertIconStyle.standardDrawable);
    }

    public static void showGenericError(FragmentActivity activity) {
        showDialog(activity, "AGEG_ERROR", AlertDialogFragment.ErrorDialogIcon.SOMETHING_WENT_WRONG_ERROR,
                activity.getString(StringResources.genericErrorTitle), "", activity.getString(StringResources.errorButtonText), "", "",
                null, AlertIconStyle.standardDrawable);
    }

    public static void showSomethingWentWrong(FragmentActivity activity) {
        showSomethingWentWrongWith(activity, null);
    }

    public static void showSomethingWentWrongWith(FragmentActivity activity, AlertDialogFragment.AlertDialogListener listener) {
        showDialog(activity, "SOMETHING_WENT_WRONG_ERROR", AlertDialogFragment.ErrorDialogIcon.SOMETHING_WENT_WRONG_ERROR,
                activity.getString(StringResources.somethingWentWrongTitle), activity.getString(StringResources.somethingWentWrongMessage),
                activity.getString(StringResources.errorButtonText), "", "", listener, AlertIconStyle.standardDrawable);
    }

    /**
     * Uses the SharedStrings title and message, a dedicated icon drawable and a second accent id,
     * with positive and negative texts. It returns the fragment that was shown.
     */
    public static AlertDialogFragment showSystemAlert(FragmentActivity activity,
                                                      AlertDialogFragment.AlertDialogListener listener) {
        AlertDialogFragment alert = new AlertDialogFragment(activity, AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                activity.getString(SharedStrings.systemAlertTitle), activity.getString(SharedStrings.systemAlertMessage), Gravity.CENTER,
                AlertIconStyle.standardDrawable,
                StringIds.dialogAccent, DrawableResources.systemAlertIcon,
                StringIds.systemAlertAccent, activity.getString(StringResources.systemAlertPositiveText), activity.getString(StringResources.systemAlertNegativeText), "",
                listener);
        alert.show(activity.getSupportFragmentManager(), "SYSTEM");
        return alert;
    }

    /**
     * Shows the given message with an empty title. A positive tap runs the base onPositive first,
     * then calls AppUtils.openSettings with the activity.
     */
    public static void showInfoWithSettings(FragmentActivity activity, String errorMessageIn) {
        showDialog(activity, "SYSTEM", AlertDialogFragment.ErrorDialogIcon.INFO,
                "",
                errorMessageIn,
                activity.getString(CommonStrings.infoPositiveText),
                activity.getString(StringResources.infoNegativeText),
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        super.onPositive(view);
                        AppUtils.openSettings(activity);
                    }
                }, AlertIconStyle.standardDrawable);
    }


    /**
     * Chooses the dialog by network state: when AliveECGApp reports the network as not validated
     * the network-error dialog appears, otherwise the something-went-wrong dialog.
     */
    public static void showConnectionFailure(FragmentActivity activity) {
        if (!AliveECGApp.isNetworkValidated())
            showNetworkError(activity);
        else
            showSomethingWentWrong(activity);
    }

    public static void showAlert(FragmentActivity activity, AlertDialogFragment.ErrorDialogIcon errorDialogIcon, String title, String message, String positiveText,
                                 String negativeText, String neutralText, AlertDialogFragment.AlertDialogListener listener) {
        showDialog(activity, "ALERT", errorDialogIcon, title, message, positiveText, negativeText, neutralText,
                listener, AlertIconStyle.alertDrawable);
    }

    /**
     * The tag names the fragment in the manager, so it can be found later with findFragmentByTag.
     * show commits a fragment transaction, so this must run while the activity can still commit
     * state.
     */
    public static AlertDialogFragment showDialog(FragmentActivity activity, String tag, AlertDialogFragment.ErrorDialogIcon errorDialogIcon, String title,
                                                 String message, String positiveText, String negativeText, String neutralText,
                                                 AlertDialogFragment.AlertDialogListener listener, int iconStyle) {
        AlertDialogFragment alert = new AlertDialogFragment(activity, AlertDialogFragment.ErrorDialogStyle.STANDARD, errorDialogIcon,
                title, message, Gravity.CENTER,
                iconStyle,
                StringIds.dialogAccent,
                positiveText, negativeText, neutralText,
                listener);
        alert.show(activity.getSupportFragmentManager(), tag);
        return alert;
    }

    /**
     * The CUSTOM icon is paired with an arguments Bundle keyed by the enum's name that holds the
     * drawable id. The positive listener calls
     * AppPreferencesActivity.setKcAutoActivationShown(true) after the base handling.
     */
    public static AlertDialogFragment showActivationDialog(FragmentActivity activity) {

        AlertDialogFragment alert = new AlertDialogFragment(activity, AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.CUSTOM,
                activity.getString(StringResources.activationTitle), activity.getString(StringResources.activationMessage), Gravity.CENTER,
                AlertIconStyle.standardDrawable,
                StringIds.dialogAccent, activity.getString(StringResources.errorButtonText), "", "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View v) {
                        super.onPositive(v);
                        AppPreferencesActivity.setKcAutoActivationShown(true);
                    }
                });

        // The arguments are set before show, while the fragment is not yet added to a manager.
        Bundle arguments = new Bundle();
        arguments.putInt(AlertDialogFragment.ErrorDialogIcon.CUSTOM.name(), DrawableResources.activationIcon);
        alert.setArguments(arguments);
        alert.show(activity.getSupportFragmentManager(), "Activation Dialog");
        return alert;
    }


}
