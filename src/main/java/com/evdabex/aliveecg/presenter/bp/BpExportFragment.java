/*
 * Lets the user pick a start and end date, downloads a CSV for that range through
 * WebAppService.WebAppHelpers.downloadBpCsv, then offers the file to other apps with an
 * ACTION_SEND Intent. onCreateView binds the views and click handlers. onActivityCreated then sets
 * the dates, either from saved state or to a default of the last 30 days, and refreshes the
 * labels. The pickers update startDate or endDate, and each change goes through updateDateLabels,
 * which enables export only when the start is not after the end. startExport shows a progress
 * dialog and subscribes to the download on the main thread; onStop disposes that subscription.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.ClickListener;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;

import app.dialog2.AppDialogs;
import app.webapp.WebAppService;

import logging.Logger2;

import com.evdabex.telekardia.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import format.DateFormatter;

public class BpExportFragment extends Fragment{

    /**
     * Label format: short month name, day without padding, four-digit year.
     */
    private static final DateFormatter DATE_FORMAT =
            DateFormatter.forPattern("MMM d, yyyy");

    private ConstraintLayout headerLayout;
    private TextView startDateText;
    private TextView endDateText;
    private ImageView backButton;
    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private View exportButton;

    /**
     * Both are null until onActivityCreated; the pickers and labels assume they are set.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private Dialog progressDialog;
    private Disposable downloadSubscription;


    /**
     * Runs on the main thread because of observeOn in startExport. The dialog is closed before the
     * share Intent starts.
     */
    private void onDownloaded(File file) throws Exception {
        Logger2.d("Downloaded File %s", file.toString());
        dismissProgressDialog();
        shareFile(file);
    }

    /**
     * Closes the progress dialog and shows the generic error dialog; the download is not retried.
     */
    private void onDownloadError(Throwable throwable) throws Exception {
        Logger2.i(throwable, "Error downloading BP CSV!");
        dismissProgressDialog();
        AppDialogs.showGenericError(getActivity());
    }

    private static void onDownloadComplete() throws Exception {
        Logger2.d("CSV Download Complete");
    }


    private static void onHeaderClick(View view) {
        // Intentionally blank.
    }

    /**
     * The date is read back from the picker rather than from the callback arguments. dateToMillis
     * turns it into millis, and DateTime in the default zone turns those back into a LocalDate.
     */
    private void onEndDatePicked(DatePicker datePicker, int year, int month, int dayOfMonth) {
        long millis = AppUtils.dateToMillis(
                    datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        endDate = new DateTime(millis).toLocalDate();
        updateDateLabels();
    }

    /**
     * Works the same way as onEndDatePicked, but for startDate.
     */
    private void onStartDatePicked(DatePicker datePicker, int year, int month, int dayOfMonth) {
        long millis = AppUtils.dateToMillis(
                datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        startDate = new DateTime(millis).toLocalDate();
        updateDateLabels();
    }

    private void navigateBack() {
        if (isAdded()) {
            requireActivity().onBackPressed();
        }
    }

    /**
     * Converts local midnight to a UTC timestamp and drops the milliseconds. In a zone at UTC+2,
     * midnight becomes 22:00 of the previous day, ending in "Z" rather than ".000Z".
     */
    private String formatUtc(LocalDate localDate) {

        return localDate.toDateTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC)
                .toString()
                .replaceAll("\\.[0-9][0-9][0-9]Z", "Z");
    }

    private void showEndDatePicker() {
        DatePickerDialog.OnDateSetListener listener =
                (DatePicker picker, int year, int month, int day) -> onEndDatePicked(picker, year, month, day);
        // The picker opens on the current end date. Joda months run 1–12 but DatePickerDialog
        // expects 0–11, hence the minus one. The max date adds 1000 × 60 × 60 × 24 = 86,400,000
        // ms, which fits in an int.
        DatePickerDialog endDatePickerDialog =
                new DatePickerDialog(
                        requireActivity(),
                        ThemeStyleIds.datePickerTheme,
                        listener,
                        endDate.getYear(),
                        endDate.getMonthOfYear() - 1,
                        endDate.getDayOfMonth());
        // Allow selecting at most one day ahead
        endDatePickerDialog
                .getDatePicker()
                .setMaxDate(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
        endDatePickerDialog.show();
    }

    private void showStartDatePicker() {
        DatePickerDialog.OnDateSetListener listener =
                (DatePicker picker, int year, int month, int day) -> onStartDatePicked(picker, year, month, day);
        DatePickerDialog startDatePickerDialog =
                new DatePickerDialog(
                        requireActivity(),
                        ThemeStyleIds.datePickerTheme,
                        listener,
                        startDate.getYear(),
                        startDate.getMonthOfYear() - 1,
                        startDate.getDayOfMonth());
        // The start cannot be later than now, while the end may run a day ahead. A start after the
        // end is still possible, and updateExportEnabled catches it.
        startDatePickerDialog
                .getDatePicker()
                .setMaxDate(System.currentTimeMillis());
        startDatePickerDialog.show();
    }

    /**
     * Any open dialog is dismissed first, so only one progress dialog is tracked at a time.
     */
    private void showProgressDialog(int messageId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = AppUtils.showProgressDialog(getActivity(), messageId);
    }

    private void updateDateLabels() {
        startDateText.setText(DATE_FORMAT.format(startDate.toDateTimeAtStartOfDay()));
        endDateText.setText(DATE_FORMAT.format(endDate.toDateTimeAtStartOfDay()));
        updateExportEnabled();
    }

    private void startExport() {
        showProgressDialog(StringResources.exportingMessage);
        // The upper bound is midnight of the day after endDate, so the request covers the whole
        // end day. For a one-date range it sends that date's midnight and the next day's midnight,
        // both in UTC. startDate is also passed as a plain LocalDate.
        downloadSubscription = WebAppService.WebAppHelpers.downloadBpCsv(
                    startDate, formatUtc(startDate), formatUtc(endDate.plusDays(1)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        file -> onDownloaded(file),
                        err -> onDownloadError(err),
                        () -> onDownloadComplete()
                );
    }



    private void shareFile(File file) {
        final String temporaryFileName = file.getName();
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(
                AliveECGApp.getAppContext(),
                "com.evdabex.aliveecg.fileprovider", file);

        // Grants read access on the URI to the app's own package name; receiving apps get access
        // through FLAG_GRANT_READ_URI_PERMISSION on the Intent.
        getContext().grantUriPermission(
                AliveECGApp.getAppContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The subject is the file name, and the stream carries the content URI with type text/csv.
        intent.putExtra(Intent.EXTRA_SUBJECT, temporaryFileName);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setAction(Intent.ACTION_SEND);
        startActivity(intent);
    }

    private void dismissProgressDialog() {

        // Clearing the field makes repeated calls a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void updateExportEnabled() {
        // A start equal to the end is allowed, so the shortest range covers a single date.
        exportButton.setEnabled(!startDate.isAfter(endDate));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dates were saved as millis of local midnight, and LocalDate(long) reads them in the
        // default zone, so they round-trip while the zone stays the same.
        if (savedInstanceState != null) {
            endDate = new LocalDate(savedInstanceState.getLong("end date"));
            startDate = new LocalDate(savedInstanceState.getLong("start date"));
        } else {
            endDate = LocalDate.now();
            // The default range is the 30 days before today plus today, 31 dates inclusive.
            startDate = endDate.minusDays(30);
        }
        // Runs after onCreateView, so the label views and the export button already exist.
        updateDateLabels();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when the dates were never set, for example if state is saved before
        // onActivityCreated.
        if (startDate != null && endDate != null) {
            outState.putLong("end date", endDate.toDateTimeAtStartOfDay().getMillis());
            outState.putLong("start date", startDate.toDateTimeAtStartOfDay().getMillis());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View myView = inflater.inflate(LayoutIds2.fragmentBpExport, container, false);

        backButton = myView.findViewById(ResourceIds.backButton);
        headerLayout = myView.findViewById(ResourceIds.exportHeader);
        startDateText = myView.findViewById(ResourceIds.startDateText);
        startDateLayout = myView.findViewById(ResourceIds.startDateLayout);
        endDateText = myView.findViewById(ResourceIds.endDateText);
        endDateLayout = myView.findViewById(ResourceIds.endDateLayout);
        exportButton = myView.findViewById(ResourceIds.exportButton);

        startDateLayout.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        showStartDatePicker();
                    }
                });

        endDateLayout.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        showEndDatePicker();
                    }
                });

        backButton.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        navigateBack();
                    }
                });

        headerLayout.setOnClickListener((view) -> onHeaderClick(view));

        exportButton.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        startExport();
                    }
                });

        return myView;
    }

    @Override
    public void onStop() {
        // Disposing stops the download from delivering results after the fragment stops, so
        // onDownloaded and onDownloadError do not run then.
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            downloadSubscription.dispose();
        }
        super.onStop();
    }

}
