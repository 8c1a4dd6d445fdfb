/*
 * Shared UI helpers for error dialogs, snackbars and the loading dialog, all shown through the
 * hosting activity. handleError turns a failure into one dialog: network failures give an offline
 * dialog, known API error codes give specific dialogs, and anything else gives a generic error.
 * Every helper that casts the host assumes it is a BaseDialogActivity; any other host causes a
 * ClassCastException.
 */
package app.booking;

import app.attrs.BaseDialogActivity;
import app.attrs.DrawableIds;
import app.attrs.StringResIds;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BaseFragment extends Fragment {
    protected void showEditBlockedMessage() {
        ErrorDialogHandler errorDialogHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.CANNOT_EDIT_WHEN_REVIEW);
        errorDialogHandler.show(getActivity());
    }
    protected void showSnackbar(int messageTextId) {
        // The icon is tinted white and given bounds equal to its intrinsic size, because a
        // drawable without bounds draws nothing.
        Drawable img = ContextCompat.getDrawable(requireContext(), DrawableIds.snackbarIcon);
        img.setTint(Color.parseColor("#ffffffff"));
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        String message = getContext().getString(messageTextId);
        View rootView = requireView().getRootView();
        AppUtils.showSnackbarWithDrawable(requireContext(), rootView, null, message, 1, img);
    }

    protected void handleError(Throwable throwable) {
        // Only these two network exceptions count as offline. Any other IOException falls through
        // to the generic error dialog.
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            ((BaseDialogActivity) getActivity()).showErrorDialog("offline", getString(StringResIds.offlineTitle), getString(StringResIds.offlineMessage), getString(StringResIds.offlineButton));
        } else if (throwable instanceof ApiErrorException) {
            ApiErrorException apiErrorException = (ApiErrorException) throwable;
            // The checks run in this order. A payment failure is therefore reported with the
            // server's own message, even when the edit-not-allowed flag is also set.
            if (apiErrorException.getErrorCode() == TelekardiaEnums.ApiErrorCode.PAYMENT_FAILED) {
                ((BaseDialogActivity) getActivity()).showErrorDialog("feedback", getString(StringResIds.paymentFailedTitle), apiErrorException.getMessage(), getString(StringResIds.okButton));
            } else if (apiErrorException.isEditNotAllowed()) {
                showEditBlockedMessage();
            } else if (apiErrorException.getErrorCode() == TelekardiaEnums.ApiErrorCode.CANNOT_RESCHEDULE_CONFIG_TIME) {
                // The configured hour limit from preferences becomes the format argument of the
                // message string. The three configuration-time branches differ only in which
                // limit, texts and dialog tag they use.
                Integer configuredHours = EncryptedPreferences.getRescheduleConsultationMaxTime();
                String title = getString(StringResIds.cannotRescheduleTitle);
                String message = getString(StringResIds.cannotRescheduleMessage, configuredHours);
                String buttonName = getString(StringResIds.okButton);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", title, message, buttonName);
            } else if (apiErrorException.getErrorCode() == TelekardiaEnums.ApiErrorCode.CANNOT_EDIT_CHANNEL_CONFIG_TIME) {
                Integer configuredHours = EncryptedPreferences.getChangeCommunicationModeMaxTime();
                String title = getString(StringResIds.cannotEditChannelTitle);
                String message = getString(StringResIds.cannotEditChannelMessage, configuredHours);
                String buttonName = getString(StringResIds.okButton);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("source_edit_consultation", title, message, buttonName);
            } else if (apiErrorException.getErrorCode() == TelekardiaEnums.ApiErrorCode.APPOINTMENT_BEFORE_EKG_RECORDING) {
                Integer configuredHours = EncryptedPreferences.getEditEkgMaxTime();
                String title = getString(StringResIds.appointmentBeforeEkgTitle);
                String message = getString(StringResIds.appointmentBeforeEkgMessage, configuredHours);
                String buttonName = getString(StringResIds.okButton);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("source_edit_consultation", title, message, buttonName);
            } else {
                ((BaseDialogActivity) getActivity()).showErrorDialog("unknown_error", getString(StringResIds.unknownErrorTitle), getString(StringResIds.unknownErrorMessage), getString(StringResIds.okButton));
            }
        } else {
            ((BaseDialogActivity) getActivity()).showErrorDialog("unknown_error", getString(StringResIds.unknownErrorTitle), getString(StringResIds.unknownErrorMessage), getString(StringResIds.okButton));
        }
    }

    /**
     * Closes the progress dialog that showMessageDialog opens with the loading text.
     */
    protected void hideLoadingDialog() {
        ((BaseDialogActivity) getActivity()).dismissProgressDialog();
    }

    protected void showMessageDialog() {
        String title = this.getString(StringResIds.loadingMessage);
        ((BaseDialogActivity) getActivity()).showProgressMessage(title);
    }
}
