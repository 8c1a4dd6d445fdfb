/*
 * Lets the user pick a date range and the data types (EKG, blood pressure, weight) for a report,
 * checks them through a SendReportViewModel shared with the host activity, and starts PDF
 * generation. Date picks and checkbox changes go into the view model. The view model sends back
 * date strings, a validation result and a generated flag through LiveData. The fragment turns
 * these into field text, error labels, enabled buttons and, after a two second delay, a launch of
 * SendReportDownloadPdfActivity. Basic users also get an action dialog that offers a sample report
 * or an upsell.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import kotlin.Unit;

import app.util2.ClickListener;
import app.util2.UpSellNavigator;

import styles.AlertIconStyle;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogFragment;

import app.activityresult.PassThroughIntentContract;
import app.dialog2.ActionDialogFragment;
import app.dialog2.AppDialogs;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.sync.NetworkConnectivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import org.joda.time.DateTime;

/**
 * Screen state lives in the activity-scoped view model, and this class only mirrors it into views.
 * The fields below hold dialogs, timers and view references, which are valid only while the view
 * exists.
 */
public class SendReportDetailsFragment extends Fragment {

    private final int timeoutMillis = 15000;                //15 Seconds
    private final int tickMillis = 5000;                    // 5 Seconds,

    /**
     * 720 hours is 30 × 24, so shifting a date by this many hours moves it exactly 30 days when
     * both date pickers clamp a range.
     */
    private final int hoursOffset = 720;                    // 1 month

    private SendReportViewModel viewModel;
    private AlertDialogFragment progressDialog;
    private CountDownTimer timeoutTimer;
    private DatePickerDialog startDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private SendReportViewModel.ReportType reportMode;
    /**
     * Pending two second timer that opens the basic-user dialog; it is kept so onDestroy can
     * cancel it.
     */
    private Disposable delayDisposable;

    /**
     * A single ActionDialogFragment instance, created on first use and reused on later shows.
     */
    private DialogFragment pdfDialog;

    private final ActivityResultLauncher<Intent> upsellLauncher;

    TextView startDateView;

    RelativeLayout startDateLayout;

    TextView endDateView;

    RelativeLayout endDateLayout;

    CheckBox ekgCheckBox;

    CheckBox bloodPressureCheckBox;

    CheckBox weightCheckBox;

    TextView startDateError;

    TextView endDateError;

    TextView reportModeError;

    TextView generateButton;

    TextView previewButton;

    /**
     * The upsell launcher is registered in the constructor because activity result launchers must
     * be registered before the fragment is created.
     */
    public SendReportDetailsFragment() {
        upsellLauncher = registerForActivityResult(new PassThroughIntentContract(), result -> {
            onUpsellResult(result);
        });
    }



    /**
     * Cancelling is what keeps the 15 second timeout from replacing the progress text after
     * generation has already finished or been cancelled.
     */
    private void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Asks the view model to re-check the inputs silently (false), so any change to a date or
     * checkbox refreshes the validation result and, through onErrorChanged, the button state.
     * View-only mode skips this.
     */
    private void resetGenerateState()
    {
        if (reportMode == SendReportViewModel.ReportType.GENERATE_REPORT)
        {
            viewModel.validate(false);
        }
    }

    private void dismissPdfDialog()
    {
        // Skipped while the activity is finishing. dismissAllowingStateLoss lets the dismiss go
        // through even after the activity's state has been saved, for example when the upsell
        // result arrives.
        if (!requireActivity().isFinishing()) {
            if ((pdfDialog != null) && pdfDialog.isVisible()) {
                pdfDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Receives the generated flag after the two second delay. It closes the progress dialog if it
     * is still showing, then opens the PDF viewer on success or shows a snackbar on failure.
     */
    private void handleReportResult(Boolean generated) {
        if (isVisible() && (progressDialog != null) && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }

        String fileName;

        // The result is acted on only when a progress dialog was created by a Generate tap and is
        // still added.
        if (progressDialog != null && progressDialog.isAdded()) {
            if (generated) {
                fileName = viewModel.getPdfFileName();
                // An empty or null file name opens nothing, even on success.
                if(!TextUtils.isEmpty(fileName)) {
                    Intent intent = new Intent(getActivity(), SendReportDownloadPdfActivity.class);
                    intent.putExtra("EXTRA_PDF_FILE", fileName);
                    startActivity(intent);
                }
            } else {
                ((BaseActivity) getActivity()).showSnackBarError(getString(R.string.txt_MonthlyReportsPDFErrorTitle), getString(R.string.txt_GenericErrorMessage), null);
            }
        }
    }

    private void hideErrors() {
        startDateError.setVisibility(View.GONE);
        endDateError.setVisibility(View.GONE);
        reportModeError.setVisibility(View.GONE);
    }

    /**
     * The boxes are checked and their fields added before the listeners are attached. The initial
     * setChecked calls therefore do not run the handlers, which read reportMode before
     * onActivityCreated has assigned it.
     */
    private void initReportOptions() {
        ekgCheckBox.setChecked(true);
        bloodPressureCheckBox.setChecked(true);
        weightCheckBox.setChecked(true);

        viewModel.addShareField("EKG");
        viewModel.addShareField("Blood Pressure");
        viewModel.addShareField("Weight");

        ekgCheckBox.setOnCheckedChangeListener((compoundButton, b) -> SendReportDetailsFragment.this.onEkgChecked(compoundButton, b));
        bloodPressureCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SendReportDetailsFragment.this.onBloodPressureChecked(buttonView, isChecked));
        weightCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SendReportDetailsFragment.this.onWeightChecked(buttonView, isChecked));
    }

    /**
     * Both buttons start disabled and are enabled only when onErrorChanged receives NO_ERROR.
     */
    private void initActionButtons() {
        generateButton.setVisibility(View.VISIBLE);
        previewButton.setVisibility(View.VISIBLE);
        generateButton.setEnabled(false);
        previewButton.setEnabled(false);

        generateButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Generation starts only with a network connection; otherwise a network error
                // dialog is shown and no timer or progress dialog is created.
                NetworkConnectivity connectivity = new NetworkConnectivity(getActivity());

                if (connectivity.isConnected()) {
                    // Ticks every 5 s do nothing. Only onFinish matters: after 15 s it swaps the
                    // progress text for an error message if the dialog is still visible. It does
                    // not stop the request.
                    timeoutTimer = new CountDownTimer(timeoutMillis, tickMillis) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (progressDialog != null && progressDialog.isVisible()) {
                                progressDialog.updateMessage(getString(R.string.txt_MonthlyReportsPDFError));
                            }
                        }
                    }.start();

                    // The only button is labelled Cancel and wired to onPositive. It stops the
                    // timeout and disposes the view model's subscriptions, which abandons the
                    // request.
                    progressDialog = new AlertDialogFragment(getActivity(), AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.PROGRESS,
                            getString(R.string.btn_MonthlyReportsPreparingPDF), getString(R.string.txt_MonthlyReportsPDFProgress), 17, AlertIconStyle.DEFAULT, R.color.dialogButtonText,
                            getString(R.string.btn_Cancel), "", "", new AlertDialogFragment.AlertDialogListener()
                    {
                        @Override
                        public void onPositive(View view)
                        {
                            cancelTimer();
                            viewModel.disposeSubscriptions();
                        }

                        @Override
                        public void onNegative(View view) {
                        }

                        @Override
                        public void onNeutral(View view) {
                        }

                        @Override
                        public void onBackPressed() {
                        }
                    });
                    progressDialog.show(getActivity().getSupportFragmentManager(), "MODAL");
                    // Starts the request. Its outcome comes back through getPdfDownloadedLiveData
                    // into onReportStateChanged.
                    viewModel.subscribeCaregivers();
                }
                else
                {
                    AppDialogs.showNetworkError(getActivity());
                }
            }
        });

        previewButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Preview runs validation with errors shown (true). The result arrives through
                // getValidationResult.
                viewModel.validate(true);
            }
        });
    }

    /**
     * Declares Exception so it can be used as the RxJava Action that the delayed Completable
     * calls.
     */
    private void onDelayedReportResult(Boolean generated) throws Exception {
        handleReportResult(generated);
    }

    /**
     * Each checkbox handler hides the errors, adds or removes its field name in the view model,
     * then revalidates. The three handlers differ only in the field string.
     */
    private void onEkgChecked(CompoundButton compoundButton, boolean isChecked) {
        updateDateErrors(false);

        if (isChecked) {
            viewModel.addShareField("EKG");
        } else {
            viewModel.removeShareField("EKG");
        }

        resetGenerateState();
    }

    private void onBloodPressureChecked(CompoundButton compoundButton, boolean isChecked) {
        updateDateErrors(false);

        if (isChecked) {
            viewModel.addShareField("Blood Pressure");
        } else {
            viewModel.removeShareField("Blood Pressure");
        }

        resetGenerateState();
    }

    private void onWeightChecked(CompoundButton compoundButton, boolean isChecked) {
        updateDateErrors(false);

        if (isChecked) {
            viewModel.addShareField("Weight");
        } else {
            viewModel.removeShareField("Weight");
        }

        resetGenerateState();
    }

    /**
     * Called when the upsell activity returns. The dialog closes in every case, and the whole
     * screen closes if the user is still a basic user, that is, did not upgrade.
     */
    private void onUpsellResult(ActivityResult result)
    {
        dismissPdfDialog();
        if (AppUtils.isBasicUser())
        {
            requireActivity().finish();
        }
    }

    /**
     * Both date observers ignore the emitted value and redraw from the view model's formatted
     * strings.
     */
    private void onStartDateChanged(DateTime dateTime) {
        updateStartDateText();
    }

    private void onEndDateChanged(DateTime dateTime) {
        updateEndDateText();
    }

    /**
     * DatePicker months are zero-based; AppUtils.toMillis is given them as the picker returns
     * them. For example, with the start date 45 days before the new end, the difference is 45 >
     * 30, so the start becomes the end minus 720 hours, that is, 30 days.
     */
    private void onEndDateSet(DatePicker datepicker, int year, int month, int day) {
        long theTime = AppUtils.toMillis(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());

        DateTime endTime = new DateTime(theTime);

        viewModel.setEndDate(endTime);

        if (viewModel.getStartDateString() != null) {
            DateTime startDate = viewModel.getStartDate();
            long differenceInMillis = Math.abs(endTime.getMillis() - startDate.getMillis());
            // DAYS.convert truncates, so a gap of 30 days and 23 hours counts as 30 and is left
            // unchanged.
            long differenceInDays = TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS);

            // Keep the range within 30 days by moving the start date back from the end date
            if (differenceInDays > 30) {
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(theTime);
                calendar.add(Calendar.HOUR, -hoursOffset);
                viewModel.setStartDate(new DateTime(calendar.getTimeInMillis()));

                updateStartDateText();
            }
        }
    }

    /**
     * Mirror of onEndDateSet. For example, a start 60 days before an end set to today gives 60 >
     * 30, so the end moves to the start plus 30 days.
     */
    private void onStartDateSet(DatePicker datepicker, int year, int month, int day) {
        long theTime = AppUtils.toMillis(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
        DateTime startTime = new DateTime(theTime);

        viewModel.setStartDate(startTime);

        if (viewModel.getEndDateString() != null) {
            DateTime endDate = viewModel.getEndDate();
            long differenceInMillis = Math.abs(endDate.getMillis() - startTime.getMillis());
            long differenceInDays = TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS);

            // Keep the range within 30 days by moving the end date forward from the start date
            if (differenceInDays > 30) {
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(theTime);
                calendar.add(Calendar.HOUR, hoursOffset);
                // The end date is never moved past today, which the picker does not allow.
                viewModel.setEndDate(new DateTime(Math.min(calendar.getTimeInMillis(), System.currentTimeMillis())));

                updateEndDateText();
            }
        }
    }

    /**
     * Adapter for the dialog's Kotlin callback, which expects a Unit return.
     */
    private Unit onPdfDialogAction(ActionDialogFragment.Action2 action)
    {
        handlePdfDialogAction(action);
        return Unit.INSTANCE;
    }

    private void handlePdfDialogAction(ActionDialogFragment.Action2 action)
    {
        // Save closes the whole screen. Share opens the upsell through upsellLauncher. Delete
        // opens the bundled sample PDF in the viewer. Any other action is ignored.
        if (action instanceof ActionDialogFragment.Action2.SaveAction)
        {
            dismissPdfDialog();
            requireActivity().finish();
        }
        else if (action instanceof ActionDialogFragment.Action2.ShareAction)
        {
            // show the upsell dialog
            UpSellNavigator.INSTANCE.startUpSell(requireContext(), upsellLauncher, null, false, null, 0L, "Generate a Summary Report Upsell");
        }
        else if (action instanceof ActionDialogFragment.Action2.DeleteAction)
        {
            // generate demo report
            Logger2.d("Show Dummy Report");
            Intent intent = new Intent(getActivity(), SendReportDownloadPdfActivity.class);
            intent.putExtra("EXTRA_PDF_FILE", "sample_monthly_report.pdf");
            startActivity(intent);
        }
    }

    /**
     * When no end date is set, the hint text is shown instead. Both text updaters revalidate
     * afterwards because they run on every date change.
     */
    private void updateEndDateText() {
        if (viewModel.getEndDateString() != null) {
            endDateView.setText(viewModel.getEndDateString());
        } else {
            endDateView.setText(AliveECGApp.getAppContext().getString(R.string.txt_SendReportEndDateHint));
        }

        resetGenerateState();
    }

    private void updateStartDateText() {
        if (viewModel.getStartDateString() != null) {
            startDateView.setText(viewModel.getStartDateString());
        } else {
            startDateView.setText(AliveECGApp.getAppContext().getString(R.string.txt_SendReportStartDateHint));
        }

        resetGenerateState();
    }

    /**
     * The picker opens on the stored end date or, if none is set, on today. The latest date it
     * allows is today.
     */
    private void showEndDatePicker() {
        updateDateErrors(false);

        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> onEndDateSet(view, year, monthOfYear, dayOfMonth);

        DateTime date = new DateTime(System.currentTimeMillis());

        if (viewModel.getEndDate() != null) {
            date = viewModel.getEndDate();
        }

        // Joda months run 1–12 but DatePickerDialog expects 0–11, hence the −1.
        endDatePickerDialog = new DatePickerDialog(requireActivity(), R.style.DatePickerDialogTheme, listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        endDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        endDatePickerDialog.show();
    }

    /**
     * Same as the end picker, but it opens on the stored start date.
     */
    private void showStartDatePicker() {
        updateDateErrors(false);

        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> onStartDateSet(view, year, monthOfYear, dayOfMonth);

        DateTime date = new DateTime(System.currentTimeMillis());
        if (viewModel.getStartDate() != null) {
            date = viewModel.getStartDate();
        }

        startDatePickerDialog = new DatePickerDialog(requireActivity(), R.style.DatePickerDialogTheme, listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        startDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        startDatePickerDialog.show();
    }

    /**
     * The dialog is dismissed first so that showing it again does not put a second copy on screen.
     */
    private void showPdfDialog()
    {
        if (pdfDialog == null)
        {
            pdfDialog = new ActionDialogFragment(action -> onPdfDialogAction(action));
        }

        dismissPdfDialog();
        pdfDialog.show(getParentFragmentManager(), "BasicUserPdfGenerateDialog");
    }

    /**
     * With show true, it marks a missing start date and sets the end-date message according to the
     * range check. With false, it hides all three error labels.
     */
    private void updateDateErrors(Boolean show) {
        if (show) {
            startDateError.setVisibility(this.viewModel.getStartDateString() == null ? View.VISIBLE : View.GONE);

            if ((viewModel.getStartDateLiveData().getValue() != null) && (this.viewModel.getEndDateLiveData().getValue() != null)) {
                if (viewModel.isValidDateRange(viewModel.getStartDateLiveData().getValue(), viewModel.getEndDateLiveData().getValue())) {
                    endDateError.setText(getString(R.string.txt_ShareReportEndDateOptionalError));
                } else {
                    endDateError.setVisibility(View.VISIBLE);
                    endDateError.setText(getString(R.string.txt_MonthlyReportsInvalidDates));
                }
            }
        } else {
            hideErrors();
        }
    }

    /**
     * The parameter means disable: true turns both buttons off. In view-only mode the buttons are
     * hidden and nothing changes.
     */
    private void setButtonsEnabled(boolean disable) {
        if (reportMode == SendReportViewModel.ReportType.GENERATE_REPORT) {
            if (disable) {
                generateButton.setEnabled(false);
                previewButton.setEnabled(false);
            } else {
                generateButton.setEnabled(true);
                previewButton.setEnabled(true);
            }
        }
    }

    /**
     * Each error case shows its own label without hiding the others; only NO_ERROR clears them
     * all.
     */
    private void onErrorChanged(SendReportViewModel.ValidationResult error) {
        switch (error) {
            case START_DATE:
                startDateError.setVisibility(View.VISIBLE);
                startDateError.setText(getString(R.string.txt_MonthlyReportsStartDateError));
                break;

            case END_DATE:
                endDateError.setVisibility(View.VISIBLE);
                endDateError.setText(getString(R.string.txt_ShareReportEndDateOptionalError));
                break;

            case INVALID_DATE:
                endDateError.setVisibility(View.VISIBLE);
                endDateError.setText(getString(R.string.txt_MonthlyReportsInvalidDates));
                break;

            case REPORT_MODE:
                reportModeError.setVisibility(View.VISIBLE);
                reportModeError.setText(getString(R.string.txt_MonthlyReportsErrorShareReports));
                break;

            case NO_ERROR:
                startDateError.setVisibility(View.GONE);
                endDateError.setVisibility(View.GONE);
                reportModeError.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Any result other than NO_ERROR disables Generate and Preview.
        setButtonsEnabled(!(error == SendReportViewModel.ValidationResult.NO_ERROR));
    }

    /**
     * The timeout is stopped first so it cannot overwrite the progress text while the two second
     * display delay runs.
     */
    public void onReportStateChanged(Boolean generated) {
        //
        // Use a Completable to delay the display of the downloaded file by two seconds.
        //
        cancelTimer();
        Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> onDelayedReportResult(generated));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this fragment shares the view model and its state with the
        // host activity.
        viewModel = new ViewModelProvider(requireActivity()).get(SendReportViewModel.class);

        initReportOptions();

        viewModel.getPdfDownloadedLiveData().observe(getViewLifecycleOwner(), this::onReportStateChanged);

        // reportMode is read before the date observers are registered. Those observers can fire at
        // once with stored values, and their callbacks revalidate based on the mode.
        reportMode = viewModel.getReportType();

        if (reportMode == SendReportViewModel.ReportType.GENERATE_REPORT) {
            initActionButtons();
        } else {
            generateButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }

        viewModel.getStartDateLiveData().observe(getViewLifecycleOwner(), startTime -> SendReportDetailsFragment.this.onStartDateChanged(startTime));
        viewModel.getEndDateLiveData().observe(getViewLifecycleOwner(),endTime -> SendReportDetailsFragment.this.onEndDateChanged(endTime));
        viewModel.getValidationResult().observe(getViewLifecycleOwner(), status -> onErrorChanged(status));

        //
        // Show the "premium" upsell after a two second delay.
        //
        if (AppUtils.isBasicUser())
        {
            // Kept in delayDisposable so onDestroy can cancel it before the dialog opens on a
            // destroyed fragment.
            delayDisposable = Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(() -> SendReportDetailsFragment.this.showPdfDialog());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only caches views and sets click handlers here; the listeners that use the view model
        // are attached later in onActivityCreated.
        View view = inflater.inflate(R.layout.et5_report_options_form, container, false);

        startDateView = (TextView) view.findViewById(R.id.et5_DatePickerTextView);
        startDateLayout = (RelativeLayout) view.findViewById(R.id.et5_DatePickerLayout);
        endDateView = (TextView) view.findViewById(R.id.et5_DatePickerEndTextView);
        endDateLayout = (RelativeLayout) view.findViewById(R.id.et5_DatePickerLayout_End);
        ekgCheckBox = (CheckBox) view.findViewById(R.id.view_CheckBoxEKG);
        bloodPressureCheckBox = (CheckBox) view.findViewById(R.id.view_CheckBoxBloodPressure);
        weightCheckBox = (CheckBox) view.findViewById(R.id.view_CheckBoxWeight);
        startDateError = (TextView) view.findViewById(R.id.txt_CaregiverReportStartDateError);
        endDateError = (TextView) view.findViewById(R.id.txt_MonthlyReportsEndDateError);
        reportModeError = (TextView) view.findViewById(R.id.txt_CaregiverReportTypeError);
        generateButton = (TextView) view.findViewById(R.id.btn_ShareReport);
        previewButton = (TextView) view.findViewById(R.id.btn_PreviewReport);

        // The back arrow closes the host activity rather than popping a fragment.
        view.findViewById(R.id.img_SendReportDetailsBack).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                requireActivity().finish();
            }
        });

        startDateError.setVisibility(View.GONE);
        endDateError.setVisibility(View.GONE);
        reportModeError.setVisibility(View.GONE);

        startDateLayout.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showStartDatePicker();
            }
        });
        endDateLayout.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showEndDatePicker();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops any report request still in flight, so its result does not arrive after the
        // fragment is destroyed.
        viewModel.disposeSubscriptions();

        if ((delayDisposable != null) && !delayDisposable.isDisposed())
        {
            delayDisposable.dispose();
        }

        super.onDestroy();
    }
}
