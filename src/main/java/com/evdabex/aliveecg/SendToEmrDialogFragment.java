/*
 * Runs a background task that handles each given ECG record id in turn. It reads the record row
 * and, when there is no server id or the record is marked dirty, uploads the recording or posts
 * its changes. It then asks the server to send the recording to the EMR. A non-cancelable,
 * indeterminate progress dialog shows while this runs, and the fragment is retained so the task
 * survives activity recreation. setRecordIds must be called before onCreate, which starts the
 * task, and the attached activity must implement SendTaskCallbacks to receive the outcome.
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdabex.data.models.Event;
import com.evdabex.sync.AccountHelper;
import com.google.gson.JsonObject;

import app.database.wrapper.AliveDaoFacade;
import logging.Logger2;
import app.data.CursorParser;
import com.evdabex.telekardia.utils.AppUtils;
import app.webapp.WebAppService;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.HttpException;

/**
 * Retained progress dialog fragment that uploads ECG recordings where needed
 * and sends them to the EMR.
 */
public class SendToEmrDialogFragment extends HiltInjectableFragment
{
  /**
   * Queried for both the ECG record row and its event row. It has no initializer here, so it must
   * be assigned before the task reaches its first query.
   */
  public AliveDaoFacade ecgRecordStore;
  /**
   * Set in onAttach and cleared in onDetach, so a result that arrives while no activity is
   * attached is dropped.
   */
  private SendTaskCallbacks callbacks;
  /**
   * Non-null while the task runs. finishTask clears it, and onResume treats null as "task already
   * done".
   */
  private SendToEmrTask     sendTask;

  Long[] recordIds;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    // Failing fast here ensures that an attached activity can always receive the result.
    if (activity instanceof SendTaskCallbacks)
    {
      callbacks = (SendTaskCallbacks) activity;
    }
    else
    {
      throw new IllegalStateException("Activity must implement fragment's TaskCallbacks.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, 0);
    // Retaining the instance keeps sendTask and recordIds across activity recreation, so onCreate,
    // and therefore execute, runs only once.
    setRetainInstance(true);

    sendTask = new SendToEmrTask();
    sendTask.execute(recordIds);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    ProgressDialog dialog = new ProgressDialog(getActivity(), ThemeStyleIds.progressDialogTheme);
    dialog.setMessage(getResources().getString(AliveStrings.sendingToEmrMessage));
    dialog.setIndeterminate(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    // Both the dialog and the fragment are made non-cancelable, so neither back nor an outside
    // touch can dismiss it mid-send.
    setCancelable(false);

    AppUtils.styleDialog(dialog);
    return dialog;
  }

  @Override
  public void onDestroyView()
  {
    // Clearing the dismiss message stops the retained dialog from being dismissed when its view is
    // torn down during recreation.
    if (getDialog() != null && getRetainInstance())
    {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    callbacks = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);

    if (sendTask != null)
    {
      // cancel(false) does not interrupt the background thread. Once cancelled, AsyncTask delivers
      // the result to onCancelled instead of onPostExecute.
      sendTask.cancel(false);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // If the task finished while the fragment was not resumed, finishTask skipped dismiss, so the
    // leftover dialog is closed here.
    if (sendTask == null)
    {
      dismiss();
    }
  }

  public void setRecordIds(Long[] ids)
  {
    this.recordIds = ids;
  }

  void finishTask()
  {
    // Dismiss only while resumed. Otherwise the null sendTask lets onResume dismiss later.
    if (isResumed())
    {
      dismiss();
    }
    sendTask = null;
  }

  void showProgressMessage(String message)
  {
    // The dialog can be null when no dialog currently exists, and the message is then dropped.
    ProgressDialog progressDialog = (ProgressDialog) getDialog();
    if (progressDialog != null)
    {
      progressDialog.setMessage(message);
    }
  }

  /**
   * When an activity is attached, exactly one of these methods is called per run, on the main
   * thread.
   */
  public interface SendTaskCallbacks
  {
    void onSendFailed(String error);

    void onSendCancelled();

    void onSendSucceeded(int successCount);
  }

  /**
   * Params are record row ids and progress values are ready-to-show messages. The result is null
   * on success, or the localized message of the first failure, which stops the loop.
   */
  private class SendToEmrTask extends AsyncTask<Long, String, String>
  {
    /**
     * Counts records fully sent. Records sent before a failure stay sent, but only the error
     * reaches the callbacks.
     */
    private int successCount = 0;

    @Override
    protected String doInBackground(Long... recordIds)
    {
      AccountHelper accountHelper = AccountHelper.findAccount(AliveECGApp.getAppContext());
      successCount = 0;
      if (accountHelper == null)
      {
        // Missing account or token aborts before any record is touched.
        return getResources().getString(AliveStrings.noAccountMessage);
      }
      final String authToken = accountHelper.getAuthToken();
      if (authToken == null)
      {
        return getResources().getString(AliveStrings.missingAuthTokenMessage);
      }

      final int max = recordIds.length;
      for (int i = 0; i < max; i++)
      {
        Long recordId = recordIds[i];
        String ecgPublicId;

        Bundle params = new Bundle();

        // Progress text appears only for batches. For three ids the format is filled with (1, 3),
        // (2, 3), then (3, 3).
        if (max > 1)
        {
          publishProgress(String.format(getResources().getString(AliveStrings.sendingProgressFormat), i + 1, max));
        }

        Cursor recordCursor = null;
        int ecgDirty;
        long eventId;
        EcgRecord ecgRecord = null;
        JSONArray syncItems = null;

        try
        {
          Logger2.d("SendToEMRTaskFragmentSendToEMRTask");
          recordCursor = ecgRecordStore.queryByRowIdCursor(recordId);
          //   Cursor is set or exit now.
          if (recordCursor == null || !recordCursor.moveToFirst())
          {
            Logger2.d("ECG record missing. " + recordId);
            return getResources().getString(AliveStrings.sendToEmrFailedMessage);
          }

          // Column defaults mean a missing value reads as not dirty, no server id, and event id
          // -1.
          ecgDirty = AppUtils.getInt(recordCursor, "ecg_dirty", 0);
          ecgPublicId = AppUtils.getString(recordCursor, "server_id", null);
          eventId = AppUtils.getLong(recordCursor, "event_row_id", -1L);

          // This may store null. A successful upload overwrites it below.
          params.putString("ecg_public_id", ecgPublicId);

          AppUtils.getInt(recordCursor, "efilter_status", 0);
          // Only filter_type 1 requests the enhanced filter; other values leave the preference
          // unset.
          if (AppUtils.getInt(recordCursor, "filter_type", 0) == 1)
          {
            params.putString("ecg_preferred_filter", "enhanced");
          }

          // The full EcgRecord and its sync items are built only when there is no server id or
          // ecg_dirty is exactly 1.
          if (TextUtils.isEmpty(ecgPublicId) || ecgDirty == 1)
          {
            ecgRecord = new EcgRecord();
            ecgRecord.readFromCursor(recordCursor);

            syncItems = new JSONArray();
            ecgRecord.addSyncItems(syncItems);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }
        finally
        {
          // The finally block closes the cursor on every exit, including the early returns.
          if (recordCursor != null)
          {
            recordCursor.close();
          }
        }

        Event event = null;
        // Only positive ids are looked up. With the default -1, event stays null and is passed as
        // null to uploadEvent.
        if (eventId > 0)
        {
          Cursor eventCursor = null;
          try
          {
            Logger2.d("2SendToEMRTaskFragmentSendToEMRTask");
            eventCursor = ecgRecordStore.queryByIdCursor(eventId);
            if (eventCursor == null || !eventCursor.moveToFirst())
            {
              Logger2.d("Event record missing. " + eventId);
              return getResources().getString(AliveStrings.sendToEmrFailedMessage);
            }
            event = CursorParser.parseEventFull(eventCursor, true, true);
          }
          finally
          {
            AppUtils.closeCursor(eventCursor);
          }
        }

        try
        {
          JsonObject recording;
          long timeout;
          // No server id means upload the recording. A server id with nonzero ecg_dirty means post
          // the sync items so the server copy is current before export.
          if (ecgDirty != 0 || TextUtils.isEmpty(ecgPublicId))
          {
            if (TextUtils.isEmpty(ecgPublicId))
            {
              // Uploading ECG
              Logger2.d("Uploading ECG file");
              JsonObject result = WebAppService.getInstance().uploadEvent(event, ecgRecord);
              if (result == null)
              {
                return getResources().getString(AliveStrings.uploadFailedMessage);
              }
              recording = result.getAsJsonObject("recording");
              // If the upload response lacks a recording object, the public id stays empty and the
              // record's changes are posted instead.
              if (null != recording)
              {
                ecgPublicId = recording.get("public_id").getAsString();
                params.putString("ecg_public_id", ecgPublicId);
                ecgRecord.serverId = ecgPublicId;
              }
              else
              {
                Logger2.d("Updating ECG details on server before sending to EMR");
                // The timeout is Unix time in seconds, ten seconds ahead. For example, now =
                // 5,000,000 ms gives 5,010.
                timeout = System.currentTimeMillis() / 1000 + 10;
                WebAppService.getInstance().postChanges(authToken, null, null, syncItems, timeout);
              }
            }
            else
            {
              // Updating ECG details on server
              Logger2.d("Updating ECG details on server before sending to EMR");
              timeout = System.currentTimeMillis() / 1000 + 10;
              WebAppService.getInstance().postChanges(authToken, null, null, syncItems, timeout);
            }
          }

          // Export ECG
          WebAppService.getInstance().sendToEmr(authToken, params);
        }
        catch (IOException e)
        {
          // Every network, API, parsing or null failure ends the batch with the same generic
          // message.
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }
        catch (WebAppService.ApiException2 e)
        {
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }
        catch (retrofit2.HttpException e)
        {
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
          return getResources().getString(AliveStrings.sendToEmrFailedMessage);
        }

        // Incremented only after sendToEmr returns without throwing.
        ++successCount;
      }
      // Null tells onPostExecute that every record succeeded.
      return null;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
      // Each publishProgress call passes a single message.
      showProgressMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String error)
    {
      super.onPostExecute(error);
      // With no attached activity the outcome is lost, but finishTask still runs so the dialog is
      // cleaned up.
      if (callbacks != null)
      {
        if (error == null)
        {
          callbacks.onSendSucceeded(successCount);
        }
        else
        {
          callbacks.onSendFailed(error);
        }
      }
      finishTask();
    }

    @Override
    protected void onCancelled(String error)
    {
      // Reached after onDismiss cancels the task. The result string is ignored and only
      // cancellation is reported.
      super.onCancelled(error);
      if (callbacks != null)
      {
        callbacks.onSendCancelled();
      }
      finishTask();
    }
  }
}
