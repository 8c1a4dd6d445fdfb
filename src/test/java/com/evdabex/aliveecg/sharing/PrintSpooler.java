package com.evdabex.aliveecg.sharing;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's print spooler, which Robolectric's host lacks: a document handed to PrintManager is laid
 * out and written to a file, and its job reported completed.
 */
@Implements(PrintManager.class)
public class PrintSpooler {
    static File printed;

    @RealObject
    private PrintManager manager;

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) throws IOException {
        document.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);
        printed = File.createTempFile("print", ".pdf");
        try (FileOutputStream out = new FileOutputStream(printed)) {
            document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, new ParcelFileDescriptor(out.getFD()), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() { });
        }
        PrintJobInfo job = new PrintJobInfo();
        job.setState(PrintJobInfo.STATE_COMPLETED);
        return ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, job), ClassParameter.from(PrintManager.class, manager));
    }
}
