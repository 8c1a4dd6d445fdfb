/*
 * Shows a centred printing message and hands a PDF file from the launching intent to the system
 * print framework. PdfFileAdapter answers the framework's layout request with a document
 * description, and its write request by copying the file's bytes unchanged. A background thread
 * polls the resulting print job every 60 ms. Once the job is blocked, completed, failed or
 * cancelled, the thread posts a message to ActivityHandler, which finishes the activity on the
 * thread that created the handler.
 */
package com.evdabex.aliveecg.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.StringResources;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PrintActivity extends BaseActivity {

    /**
     * Static bridge that lets the static nested handler close the activity through a reference it
     * passes in, instead of holding the outer instance.
     */
    static void closeActivity(PrintActivity activity) {
        activity.closeSelf();
    }

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * not keep it in memory. A cleared reference just means there is nothing left to close.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<PrintActivity> activityRef;

        ActivityHandler(PrintActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PrintActivity activity = activityRef.get();
            if (activity != null) {
                closeActivity(activity);
            }
        }
    }

    private void closeSelf() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView txt = new TextView(this);
        txt.setTypeface(AliveECGApp.getRegularTypeface());
        txt.setText(StringResources.printingMessage);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The message view goes straight into the window's content frame rather than through
        // setContentView, after edge-to-edge handling is applied to that frame.
        ViewGroup decorView =  (ViewGroup) getWindow().getDecorView();
        handleEdgeToEdgeContent(decorView.findViewById(android.R.id.content));

        lp.gravity = Gravity.CENTER;
        ViewGroup parent = (ViewGroup) decorView.findViewById(android.R.id.content);
        parent.addView(txt, lp);

        // The job name in the print queue is the prefix resource followed by " Document".
        String jobName = getString(StringResources.printDocumentPrefix) + " Document";

        Intent intent = getIntent();
        // The caller must put the PDF under "FIL_KEY" as a File, which is Serializable. Any other
        // type makes this cast throw.
        File myFile = (File) intent.getSerializableExtra("FIL_KEY");

        final PrintManager printManager = (PrintManager)getSystemService(Context.PRINT_SERVICE);
        // Null attributes let the print dialog start from its own defaults. The returned job is
        // what the polling thread watches.
        final PrintJob printJob = printManager.print(jobName, new PdfFileAdapter(myFile), null);

        // Created here on the main thread, so its messages, and therefore finish(), run on the
        // main thread rather than on the polling thread.
        final Handler handler = new ActivityHandler(this);

        // Polls the print job and closes the activity once it reaches a final or blocked state
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if(isJobFinished(printJob)) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        Logger2.logError("Exception while waiting for print job to complete", e);
                    }
                }
            }

            private boolean isJobFinished(PrintJob printJob) {
                // A blocked job counts as finished too, so the activity also closes while the job
                // waits on the printer, not only once it completes.
                return printJob.getInfo().getState() == PrintJobInfo.STATE_BLOCKED ||
                        printJob.getInfo().getState() == PrintJobInfo.STATE_COMPLETED ||
                        printJob.getInfo().getState() == PrintJobInfo.STATE_FAILED ||
                        printJob.getInfo().getState() == PrintJobInfo.STATE_CANCELED;
            }
        }).start();
    }

    /**
     * Prints an existing PDF as it is: nothing is rendered, and the file's bytes become the
     * printed document.
     */
    private static class PdfFileAdapter extends PrintDocumentAdapter {
        private final File file;

        PdfFileAdapter(File file) {
            this.file = file;
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(destination.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;

                // read returns -1 at end of file, which ends the loop. Each pass writes only the
                // bytes actually read; for example, a 2500-byte file goes out as 1024, 1024 and
                // 452.
                while ((bytesRead = in.read(buf)) > 0) {
                    out.write(buf, 0, bytesRead);
                }

                // Reports all pages as written, since the whole file was copied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (Exception e) {
                Logger2.logError("Exception while printing", e);
                // The framework is told the write failed, with the exception's message as the
                // reason.
                callback.onWriteFailed(e.getMessage());
            } finally {
                // Both streams are closed whether the copy succeeded or not. Each one is still
                // null if opening it never happened.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
            } else {
                // The file name becomes the document name. No page count is set, so it stays
                // unknown to the framework.
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                // Passing true marks the layout as changed, so the content counts as new and is
                // written.
                callback.onLayoutFinished(info, true);
            }
        }
    }

}
