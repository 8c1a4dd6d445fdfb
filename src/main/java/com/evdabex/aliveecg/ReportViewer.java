package com.evdabex.aliveecg;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

@Deprecated
public class ReportViewer {


    /**
     * Opens a report. If the intent names a report file, the target activity is started
     * directly (or a dialog produces the file first when it does not exist yet); if it
     * carries {@code row_ids} instead, a PDF report dialog is shown.
     *
     * @param activity host activity
     * @param intent intent describing the report
     */
    public static void openReport(FragmentActivity activity, Intent intent) {
        String reportFilePath = intent.getStringExtra("report_file_path");
        if(reportFilePath != null) {
            //Report is a file.
            File reportFile = new File(reportFilePath);
            // The intent must carry an action, or this throws.
            final boolean isView = intent.getAction().equals(Intent.ACTION_VIEW);
            if(!isView) {
                // For non-view intents the receiving app's package gets read access to the file's
                // content URI. The intent must already name a component, as the chooser paths
                // ensure.
                Uri uri = FileProvider.getUriForFile(
                        AliveECGApp.getAppContext(),
                        "com.evdabex.aliveecg.fileprovider",
                        reportFile);

                AliveECGApp.getAppContext().grantUriPermission(
                        intent.getComponent().getPackageName(),
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // A missing file is produced first. OrderProgressDialog gets the intent to launch
            // afterwards.
            if(reportFile.exists()) {
                //File Exists... just launch the activity
                activity.startActivity(intent);
                // Passing zero for both resources suppresses the transition animation.
                activity.overridePendingTransition(0, 0);
            } else {
                OrderProgressDialog dialog = new OrderProgressDialog();
                dialog.setLaunchIntent(intent);
                dialog.show(activity.getSupportFragmentManager(), "analysis_pdf_report");
            }
        } else if (intent.hasExtra("row_ids")) {
            PdfReportDialogFragment pdfFragment = new PdfReportDialogFragment(activity);
            pdfFragment.readIntentExtras(intent);
            pdfFragment.show(activity.getSupportFragmentManager(), "pdf_report");
        }


    }

    /**
     * Picks the app that handles the given intent. A view intent is bound to the only
     * matching app or to the default handler; otherwise the user chooses from a dialog.
     *
     * @param activity host activity
     * @param optionsResultIntent intent to resolve
     */
    public static void openReportChooser(FragmentActivity activity, Intent optionsResultIntent) {
        PackageManager packageManager = AliveECGApp.getAppContext().getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(optionsResultIntent, PackageManager.MATCH_DEFAULT_ONLY);

        final boolean isViewAction = optionsResultIntent.getAction().equals(Intent.ACTION_VIEW);

        if (isViewAction) {
            //For ACTION_VIEW, try to attach a component name.
            if (resolveInfos.size() == 1) {
                //No chooser needed, we know the App!
                optionsResultIntent.setClassName(resolveInfos.get(0).activityInfo.packageName, resolveInfos.get(0).activityInfo.name);
            } else {
                //Use the default handler if it is among the matches.
                ResolveInfo resolveInfo = packageManager.resolveActivity(optionsResultIntent,  PackageManager.MATCH_DEFAULT_ONLY);
                // When no default is set, resolveActivity may return the system resolver instead
                // of a matching app. The loop accepts it only if it is one of the matches.
                if(resolveInfo != null &&
                        resolveInfo.activityInfo != null &&
                        resolveInfo.activityInfo.packageName!= null &&
                        resolveInfo.activityInfo.name != null) {

                    for (ResolveInfo info : resolveInfos) {
                        if (info.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName) && info.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
                            optionsResultIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            break;
                        }
                    }
                }
            }
        }

        // Share intents always reach the chooser unless the caller has already set a component.
        if (optionsResultIntent.getComponent() != null) {
            //An app is chosen, so open directly.
            openReport(activity, optionsResultIntent);
        } else {
            // Sorting by label gives the grid a stable order. An empty list makes the chooser show
            // its "no app" message.
            if (resolveInfos.size() > 1) {
                Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            }
            AppChooserDialog.newInstance(optionsResultIntent, resolveInfos)
                    .show(activity.getSupportFragmentManager(), "pdf_view_dialog");
        }
    }
}
