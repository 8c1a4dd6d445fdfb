/*
 * Declares one callback that receives a PdfReportDialogFragment instance.
 */
package com.evdabex.aliveecg;

public interface TargetListener
{
    void onTargetReady( PdfReportDialogFragment target );

}
