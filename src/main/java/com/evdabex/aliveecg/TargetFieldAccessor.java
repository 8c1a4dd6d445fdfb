/*
 * Stores an AliveDaoFacade into a PdfReportDialogFragment's database field from outside the
 * fragment.
 */
package com.evdabex.aliveecg;

import app.database.wrapper.AliveDaoFacade;

public final class TargetFieldAccessor
{
    public static void setTargetMetadata( PdfReportDialogFragment target, AliveDaoFacade aliveDaoFacade )
    {
        target.database = aliveDaoFacade;
    }
}
