/*
 * Shows a progress dialog that cannot be cancelled while an order's PDF report downloads. After
 * the download it either starts the launch intent or shows the error in a toast. onCreate reads
 * the order id from the launch intent, so setLaunchIntent must be called before the fragment is
 * created. The retained instance keeps the running task across activity recreation. resetTask,
 * onResume and onDismiss use the shared submitTask field to coordinate: resetTask clears it,
 * onResume dismisses when it is null, and onDismiss cancels it when it is set.
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.evdabex.telekardia.utils.AppUtils;

import app.webapp.WebAppService;

import com.evdabex.sync.AccountHelper;

/**
 * Download the order's PDF report and then start the launch intent
 */
public class OrderProgressDialog extends BaseDialogFragment
{
    /**
     * The intent to start once the report has downloaded; it also supplies the order id.
     */
    private Intent launchIntent;
    /**
     * Non-null only while a download is running or waiting to report its result.
     */
    private SubmitOrderTask submitTask;

    /**
     * An inner, non-static class so that the callbacks can reach the fragment's activity, launch
     * intent and resetTask.
     */
    private class SubmitOrderTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Uses the application context, so the account lookup does not depend on an attached
            // activity.
            AccountHelper ah = AccountHelper.findAccount(AliveECGApp.getAppContext());
            String orderId = params[0];
            WebAppService api = WebAppService.getInstance();

            try
            {
                // The file name comes from AppUtils.getEKGReportFileName for this order id.
                api.downloadPdfReport(ah.getAuthToken(), orderId, AppUtils.getEKGReportFileName(orderId));
            }
            catch (WebAppService.ApiException2 e)
            {
                e.printStackTrace();
                // A non-null return is the error message shown in the toast; null means success.
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onCancelled(String s)
        {
            super.onCancelled(s);
            // A cancelled task still clears submitTask, dismissing the dialog if the fragment is
            // resumed.
            resetTask();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Across a configuration change the retained fragment may have no activity, and then
            // both the launch and the toast are skipped.
            Activity activity = getActivity();
            if(activity != null)
            {
                if(result == null)
                {
                    // success- launch intent
                    activity.startActivity(launchIntent);
                }
                else
                {
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
            }
            resetTask();
        }
    }

    public void setLaunchIntent(Intent i)
    {
        launchIntent = i;
    }

    /**
     * Dismisses only while resumed. Otherwise submitTask becomes null and the next onResume does
     * the dismiss.
     */
    void resetTask()
    {
        if(isResumed())
        {
            dismiss();
        }
        submitTask = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps launchIntent and submitTask when the activity is recreated,
        // so the download is not restarted.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, 0);

        // The order id comes from the "order_public_id" extra; a missing extra passes null to the
        // task.
        String orderId = launchIntent.getStringExtra("order_public_id");

        submitTask = new SubmitOrderTask();
        submitTask.execute(orderId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(),
                ThemeStyleIds.progressDialogTheme);
        dialog.setMessage(getString(StringResources.downloadingReport));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // The user cannot close the dialog; it ends only through resetTask or onResume.
        dialog.setCancelable(false);
        AppUtils.styleDialog(dialog);
        return dialog;
    }

    /**
     * Clears the dismiss message of the retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops a view teardown during
        // recreation from triggering onDismiss, which would cancel the download.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Cancel any running download
        if(submitTask != null)
        {
            // cancel(false) does not interrupt the network call; when it returns, onCancelled runs
            // instead of onPostExecute, so the intent is not launched.
            submitTask.cancel(false);
        }
    }

    /**
     * Always affirm that there is a task in progress.
     * If not, dismiss the dialog.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // A null task means the download finished or was cancelled while the fragment was not
        // resumed.
        if(submitTask == null)
        {
            dismiss();
        }
    }
}
