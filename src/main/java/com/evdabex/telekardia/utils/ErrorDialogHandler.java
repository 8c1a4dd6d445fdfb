/*
 * Turns an ErrorType into a dialog source tag, title, message and button label, and shows them in
 * an InfoDialogFragment. A handler is built with its type, plus a message for CUSTOM_ERROR. show
 * then takes a Context that must be an Activity, stores it, and passes the chosen strings to
 * showErrorDialog. showErrorDialog casts that activity to FragmentActivity to reach its support
 * fragment manager. Types without a case of their own share the generic title and message under
 * the "unknown_error" tag.
 */
package com.evdabex.telekardia.utils;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.attrs.StringResIds;

import app.booking.dialog.InfoDialogFragment;

import logging.Logger2;

public class ErrorDialogHandler {

    /**
     * URL_STRUCTURE_ERROR, SERVER_ERROR, UNKNOWN_ERROR, PARSER_ERROR and CANNOT_BOOK_CONSULTATION
     * have no case in show and get its default dialog.
     */
    public enum ErrorType {
        HTTP_NO_CONNECTION,
        HTTP_NO_CONNECTION_EXIT,
        URL_STRUCTURE_ERROR,
        SERVER_ERROR,
        UNKNOWN_ERROR,
        PARSER_ERROR,
        CANNOT_BOOK_CONSULTATION,
        EKG_LIST_EMPTY,
        EKG_LIST_LOADING_ERROR,
        EKG_GRAPH_RENDER_ERROR,
        EKG_GRAPH_DATA_NOT_FOUND,
        EKG_GRAPH_DATA_RECORD_NOT_FOUND,
        EXCEPTION,
        CANNOT_EDIT_WHEN_REVIEW,
        CUSTOM_ERROR,
    }

    private ErrorType errorType;
    /**
     * Set by show and read by showErrorDialog; a handler shown again with another context uses the
     * newest activity.
     */
    private Activity activity;
    /**
     * Set only by the two-argument constructor and read only for CUSTOM_ERROR; the one-argument
     * constructor leaves it null.
     */
    private String customMessage;


    public ErrorDialogHandler(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorDialogHandler(ErrorType errorType, String customMessage) {
        this.errorType = errorType;
        this.customMessage = customMessage;
    }

    public void show(Context context) {
        // The cast throws ClassCastException if the context is not an Activity, for example an
        // application context.
        activity = (Activity) context;
        switch (errorType) {
            case HTTP_NO_CONNECTION:
                showErrorDialog("offline", activity.getString(StringResIds.offlineTitle), activity.getString(StringResIds.offlineMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            case HTTP_NO_CONNECTION_EXIT:
                showErrorDialog("offline_exit", activity.getString(StringResIds.offlineTitle), activity.getString(StringResIds.offlineMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            // An empty list uses the "ekg_error_exit" tag, while the load and graph errors below
            // use "ekg_error". The tag is the first argument given to
            // InfoDialogFragment.newInstance.
            case EKG_LIST_EMPTY:
                showErrorDialog("ekg_error_exit", activity.getString(StringResIds.ekgListErrorTitle), activity.getString(StringResIds.ekgListEmptyMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            case EKG_LIST_LOADING_ERROR:
                showErrorDialog("ekg_error", activity.getString(StringResIds.ekgListErrorTitle), activity.getString(StringResIds.ekgLoadErrorMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            // Render failure and missing graph data produce identical dialogs, with the same tag,
            // title, message and button.
            case EKG_GRAPH_RENDER_ERROR:
                showErrorDialog("ekg_error", activity.getString(StringResIds.ekgGraphErrorTitle), activity.getString(StringResIds.ekgLoadErrorMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            case EKG_GRAPH_DATA_NOT_FOUND:
                showErrorDialog("ekg_error", activity.getString(StringResIds.ekgGraphErrorTitle), activity.getString(StringResIds.ekgLoadErrorMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            case EKG_GRAPH_DATA_RECORD_NOT_FOUND:
                showErrorDialog("ekg_error", activity.getString(StringResIds.ekgRecordNotFoundTitle), activity.getString(StringResIds.ekgRecordNotFoundMessage), activity.getString(StringResIds.dialogButtonText));
                break;
            case EXCEPTION:
                showErrorDialog("exception", activity.getString(StringResIds.errorTitle), activity.getString(StringResIds.genericErrorMessage), activity.getString(StringResIds.errorDialogButtonText));
                break;
            // Keeps the generic error title and button but shows the caller's message in place of
            // the generic one.
            case CUSTOM_ERROR:
                showErrorDialog("exception", activity.getString(StringResIds.errorTitle), customMessage, activity.getString(StringResIds.errorDialogButtonText));
                break;
            case CANNOT_EDIT_WHEN_REVIEW:
                showErrorDialog("source_edit_consultation", activity.getString(StringResIds.cannotEditTitle), activity.getString(StringResIds.cannotEditMessage), activity.getString(StringResIds.errorDialogButtonText));
                break;
            default:
                showErrorDialog("unknown_error", activity.getString(StringResIds.errorTitle), activity.getString(StringResIds.genericErrorMessage), activity.getString(StringResIds.errorDialogButtonText));
                break;
        }
    }

    /**
     * Uses the activity stored by show; called before show it fails, since activity is still
     * null.
     */
    public void showErrorDialog(String calling_src, String title_str, String description_str, String buttontext_str) {
        Logger2.tag("COMMON_ERROR_HANDLER").info("show error dialog");
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        InfoDialogFragment alertDialog = InfoDialogFragment.newInstance(calling_src, title_str, description_str, buttontext_str);
        // Every error type is added under the same fragment tag, "ERROR_DIALOG".
        alertDialog.show(fm, "ERROR_DIALOG");
    }
}
