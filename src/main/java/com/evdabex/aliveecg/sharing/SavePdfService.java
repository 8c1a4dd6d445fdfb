/*
 * Takes the saved PDF File from the intent's "FIL_KEY" extra and logs it. It then sends the file's
 * absolute path as a string, under the same key, in an in-process "PDF_SHARING" broadcast.
 * IntentService runs onHandleIntent on its worker thread, one intent at a time.
 */
package com.evdabex.aliveecg.sharing;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;

import java.io.File;

public class SavePdfService extends IntentService {

    private static final String workerName = "SavePdfService";

    public SavePdfService() {
        // This name labels the IntentService worker thread.
        super(workerName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent localBroadcastIntent;

        File myFile = (File) intent.getSerializableExtra("FIL_KEY");
        Object[] args = new Object[1];
        args[0] = myFile;

        localBroadcastIntent = new Intent("PDF_SHARING");
        Logger2.logDebug("PDF was saved to file %s", args);
        localBroadcastIntent.putExtra("FIL_KEY", myFile.getAbsolutePath());

        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localBroadcastIntent);
    }
}
