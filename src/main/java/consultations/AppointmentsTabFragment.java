/*
 * Shows a tab listing the user's upcoming and past scheduled appointments, with booking entry
 * points, a payment-failure warning panel and session status panels. A view model supplies the
 * appointment list, a success signal, errors and a greeting string through LiveData observers
 * registered in onActivityCreated. Each appointment update splits the list into upcoming and past,
 * refreshes the empty states, and lets any payment-failed appointment take over the booking panel.
 * A broadcast receiver registered between onStart and onStop triggers reloads. onCreateView must
 * run first because it inflates the binding, creates the view model and wires the views that
 * everything else uses.
 */
package consultations;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DimenIds;
import app.attrs.DrawableIds;
import app.attrs.OtherResIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.ui.binding.DetailScreenBinding;

import app.booking.adapter.AppointmentListAdapter;
import app.booking.dialog.ChoiceDialogFragment;
import app.booking.dialog.InfoDialogFragment;
import app.booking.dialog.ProgressDialogFragment;

import app.attrs.ActionListener;
import app.attrs.SessionInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKBookAppointmentActivity;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.evdabex.telekardia.ui.telekardiahome.TeleKardiaPagerViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

/**
 * This is one of the view pages for the main TeleKardia Page.
 */
public class AppointmentsTabFragment extends Fragment implements View.OnClickListener, AppointmentListAdapter.AppointmentHost {
    /* Interface for learn more button */
    private ActionListener learnMoreListener;
    TextView headerText;
    /**
     * Upcoming-section header, found by upcomingHeaderText; updateUpcomingEmptyState gives it a
     * trailing icon only while there are no upcoming appointments.
     */
    TextView dateText;
    /**
     * Past-section header, found by pastHeaderText; its text becomes the past-appointments label
     * once past entries exist, and it carries a trailing icon while the past list is empty.
     */
    TextView emptyText;
    /**
     * Booking hint; updateBookButton shows it only for a logged-in, unsubscribed user with no
     * payment-failed appointment.
     */
    TextView countText;
    TextView statusText;
    /**
     * Learn-more banner; setupViews hides it if the user closed it earlier, and onClick persists a
     * close.
     */
    LinearLayout warningLayout;
    ImageView closeIcon;
    ImageView infoIcon;
    Button bookButton;
    RecyclerView upcomingList;
    RecyclerView pastList;
    /**
     * Both adapters are recreated on updates rather than refreshed, so each always wraps the
     * newest list instance.
     */
    AppointmentListAdapter upcomingAdapter;
    AppointmentListAdapter pastAdapter;

    /**
     * Empty-state containers; each holds a title and subtitle found by the same child ids, looked
     * up inside its own container.
     */
    private View emptyUpcomingView;
    private View emptyPastView;
    private TextView emptyUpcomingTitle;
    private TextView emptyUpcomingSubtitle;
    private TextView emptyPastTitle;
    private TextView emptyPastSubtitle;
    /**
     * Created lazily by showProgress and reused; only dismissProgress clears it, so only after
     * that call does the next showProgress build a new dialog.
     */
    ProgressDialogFragment progressDialog;
    /**
     * Replaced by a new instance on every showErrorDialog call.
     */
    InfoDialogFragment errorDialog;

    /**
     * Full list from the view model, replaced, not mutated, on each update; the upcoming and past
     * lists are derived from it by AppUtils.filterUpcoming with true and false.
     */
    List<ScheduledAppointmentInfo> appointments = new ArrayList<>();
    List<ScheduledAppointmentInfo> upcomingAppointments = new ArrayList<>();
    List<ScheduledAppointmentInfo> pastAppointments = new ArrayList<>();

    boolean loaded = false;
    boolean bookingEnabled = false;
    /**
     * Set by onActivityResult and consumed once by showPendingMessages after the next successful
     * load.
     */
    private boolean consultationBooked = false; // consultation booked flag
    private boolean intakeBooked = false; // intake booked flag
    /**
     * Set by markPendingBook; performPendingBook acts on it at the next success signal and then
     * clears it.
     */
    private boolean pendingBook = false;
    /**
     * Obtained in onCreateView from a ViewModelProvider scoped to this fragment.
     */
    private TeleKardiaPagerViewModel pagerViewModel; // view model
    /**
     * Hidden when a payment-failed appointment takes over the top panel.
     */
    private Group statusGroup;
    /**
     * Inflated in onCreateView; every method that touches it must run after inflation.
     */
    private DetailScreenBinding binding;

    /**
     * Shows the payment-failed dialog at most once per appointment id: the stored preference is
     * compared with the id, and after showing, the id is stored. Example: stored "A" and failed id
     * "A" does nothing; a new failed id "B" shows the dialog and stores "B", so later updates with
     * "B" stay quiet.
     */
    private void selectAppointment(final ScheduledAppointmentInfo appointment) {
        if (!EncryptedPreferences.getActiveFailedPaymentTime().equals(appointment.getAppointmentId())) {
            openAppointment(appointment, false);
            EncryptedPreferences.setActiveFailedPaymentTime(appointment.getAppointmentId());
        }
    }

    /**
     * Reloads appointments when the refresh broadcast arrives; progress is re-shown only if a
     * dialog instance still exists, so after dismissProgress cleared it the reload runs without a
     * loading dialog.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                showProgress(context.getString(StringResIds.loading));
            }
            pagerViewModel.loadAppointments();
        }
    };

    /**
     * Called from onCreateView. Finds the header, list and learn-more views, routes their clicks
     * to onClick, restores the banner's closed state, shows the loading dialog and applies
     * session-based panel state. At this point upcomingAppointments is still the initial empty
     * list, so a subscribed session starts with detailPanel visible.
     */
    private void setupViews(View view) {
        bookButton = view.findViewById(ViewIds.learnMoreButton);
        warningLayout = view.findViewById(ViewIds.learnMoreLayout);
        closeIcon = view.findViewById(ViewIds.learnMoreCloseIcon);
        headerText = view.findViewById(ViewIds.headerText);
        dateText = view.findViewById(ViewIds.upcomingHeaderText);
        emptyText = view.findViewById(ViewIds.pastHeaderText);
        upcomingList = view.findViewById(ViewIds.upcomingList);
        pastList = view.findViewById(ViewIds.pastList);
        countText = view.findViewById(ViewIds.bookHintText);
        statusText = view.findViewById(ViewIds.greetingText);
        statusGroup = view.findViewById(ViewIds.statusGroup);
        infoIcon = view.findViewById(ViewIds.learnMoreIcon);

        // bottomPanel's clickability is later toggled by updateBookState and
        // updateNextAppointment, and performPendingBook clicks it programmatically.
        binding.bottomPanel.setOnClickListener(this);
        binding.infoPanel.setOnClickListener(this);

        bookButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        warningLayout.setVisibility(EncryptedPreferences.isShowLearnMoreClosed() ? View.GONE : View.VISIBLE);
        infoIcon.setOnClickListener(this);
        // Loading dialog appears before any data; the success or error observer dismisses it.
        showProgress(getContext().getString(StringResIds.loading));
        getString(StringResIds.appointmentCost);
        String price = EncryptedPreferences.getAppointmentCost();
        if (price != null) {
            price.trim().isEmpty();
        }
        bookingEnabled = EncryptedPreferences.isFetchDrugNameList();
        updateAlertBanner();
        updateBookState();
        // Empty-state views are looked up here, so the empty-state updaters depend on setupViews
        // having finished before the first appointment update.
        setupEmptyUpcomingView(view);
        setupEmptyPastView(view);
    }

    /**
     * The two empty layouts share child ids emptyTitle and emptySubtitle, so lookups are scoped to
     * each container to get the right pair.
     */
    private void setupEmptyPastView(View rootView) {
        emptyPastView = rootView.findViewById(ViewIds.emptyPastLayout);
        emptyPastTitle = emptyPastView.findViewById(ViewIds.emptyTitle);
        emptyPastSubtitle = emptyPastView.findViewById(ViewIds.emptySubtitle);
        emptyPastTitle.setText(getString(StringResIds.emptyPastTitle));
        emptyPastSubtitle.setText(getString(StringResIds.emptyPastMessage));
    }

    private void setupEmptyUpcomingView(View rootView) {
        emptyUpcomingView = rootView.findViewById(ViewIds.emptyUpcomingLayout);
        emptyUpcomingTitle = emptyUpcomingView.findViewById(ViewIds.emptyTitle);
        emptyUpcomingSubtitle = emptyUpcomingView.findViewById(ViewIds.emptySubtitle);
        emptyUpcomingTitle.setText(getString(StringResIds.emptyUpcomingTitle));
        emptyUpcomingSubtitle.setText(getString(StringResIds.emptyUpcomingMessage));
    }

    /**
     * Click target for the retry button in the payment-failed panel; the clicked view is not used.
     */
    private void onRetryPaymentClick(ScheduledAppointmentInfo appointment, View view) {
       openRetryPayment(appointment);
    }

    /**
     * Starts the retry-payment activity, passing the appointment twice: inside navigation info
     * flagged for retry and as its own extra under a separate key.
     */
    private void openRetryPayment(ScheduledAppointmentInfo appointment) {
        WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
        navigationInfo.setRetryPayment(true);
        navigationInfo.setCurrentAppointment(appointment);
        Intent intent = new Intent(requireContext(), RetryPaymentActivity.class);
        intent.putExtra("arg_navigation_parameters", navigationInfo);
        intent.putExtra("arg_scheduled_appointment", appointment);
        requireContext().startActivity(intent);
    }

    private void logAppointments() {
        for (ScheduledAppointmentInfo appointment : upcomingAppointments) {
            AppUtils.parseIsoDateTime(appointment.getScheduledStartTime());
            if (appointment.getPhysician().getFirstName() != null) {
                appointment.getPhysician().getFirstName();
                appointment.getPhysician().getLastName();
            }
        }
    }

    /**
     * Shows the shared payment-failed dialog in this fragment's child manager. Retry is always
     * flagged; paymentFailed becomes the book-appointment flag, true when reached from a booking
     * click in onClick and false from the once-per-id display in selectAppointment.
     */
    private void openAppointment(ScheduledAppointmentInfo appointment, boolean paymentFailed) {
        WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
        navigationInfo.setRetryPayment(true);
        navigationInfo.setBookAppointment(paymentFailed);
        navigationInfo.setFromTeleKardiaHome(true);
        AppUtils.showPaymentFailedDialog(getChildFragmentManager(), appointment, navigationInfo, null);
    }

    /**
     * AppointmentHost hook returning the child manager, so dialogs shown through it are tied to
     * this fragment; setupUpcomingList also uses it for the alarm dialog.
     */
    @Override
    public FragmentManager getHostFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * Toggles the past empty-state view and the header's trailing icon together; a non-empty list
     * clears every compound drawable on the header. The list must be non-null because isEmpty is
     * called directly.
     */
    private void updatePastEmptyState(List<ScheduledAppointmentInfo> activeAppointments) {
        if (activeAppointments.isEmpty()) {
            emptyPastView.setVisibility(View.VISIBLE);
            emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), DrawableIds.pastHeaderIcon), null);
        } else {
            emptyPastView.setVisibility(View.GONE);
            emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Same rule as updatePastEmptyState, applied to the upcoming empty view and its header.
     */
    private void updateUpcomingEmptyState(List<ScheduledAppointmentInfo> activeAppointments) {
        if (activeAppointments.isEmpty()) {
            emptyUpcomingView.setVisibility(View.VISIBLE);
            dateText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), DrawableIds.upcomingHeaderIcon), null);
        } else {
            emptyUpcomingView.setVisibility(View.GONE);
            dateText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Builds a new layout manager and adapter on each call, because onChanged calls it on every
     * update with a new pastAppointments list. Nested scrolling is off, so the list scrolls with
     * its parent.
     */
    private void setupPastList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        pastList.setItemAnimator(new DefaultItemAnimator());
        pastList.setLayoutManager(mLayoutManager);
        pastAdapter = new AppointmentListAdapter(pastAppointments, this, false, false);
        pastList.setAdapter(pastAdapter);
        pastList.setNestedScrollingEnabled(false);

    }

    /**
     * The rating group shows only for a verified session; this is re-run when the payment-failed
     * panel is cleared.
     */
    private void updateAlertBanner() {
        if (AppointmentManager.getInstance().getSession().isVerified()) {
            binding.ratingGroup.setVisibility(View.VISIBLE);
        } else {
            binding.ratingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A subscribed session disables the booking panel and fills the detail panel with the
     * remaining count, user id and optional account type. A session timeout of zero or less also
     * greys out the info panel. Example: timeout 0 gives a non-clickable info panel in disabled
     * colours, while timeout 3 keeps it clickable. Without a subscription, or while getContext()
     * is null, only topPanel shows.
     */
    private void updateBookState() {
        SessionInfo sessionInfo = AppointmentManager.getInstance().getSession();
        if (sessionInfo.isSubscribed() && getContext() != null) {
            binding.bottomPanel.setClickable(false);
            binding.bottomPanel.setEnabled(false);
            if (sessionInfo.getSessionTimeout() <= 0) {
                binding.infoPanel.setClickable(false);
                binding.infoPanel.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.disabledBackground));
                binding.infoPanel.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.disabledColor)));
                binding.durationText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.disabledColor));
                binding.actionIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorIds.disabledIconColor)));
                binding.yearText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.disabledColor));
            } else {
                binding.infoPanel.setClickable(true);
                binding.infoPanel.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.enabledBackground));
                binding.durationText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.enabledColor));
                binding.actionIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorIds.enabledColor)));
                binding.yearText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.enabledColor));
            }
            binding.topPanel.setVisibility(View.GONE);
            // The detail panel shows only when the upcoming list exists and is empty; any upcoming
            // appointment hides it.
            binding.detailPanel.setVisibility(upcomingAppointments == null || !upcomingAppointments.isEmpty() ? View.GONE : View.VISIBLE);
            binding.nameText.setText(getString(StringResIds.remainingCount, sessionInfo.getSessionTimeout()));
            binding.yearText.setText(getString(StringResIds.userIdLabel, sessionInfo.getUserId()));
            // Boxed value; null hides the account-type label instead of formatting it.
            Integer accountType = sessionInfo.getAccountType();
            if (accountType != null) {
                binding.genreText.setText(getString(StringResIds.accountTypeLabel, sessionInfo.getLocale(), String.valueOf(accountType)));
                binding.genreText.setVisibility(View.VISIBLE);
            } else {
                binding.genreText.setVisibility(View.GONE);
            }
        } else {
            binding.detailPanel.setVisibility(View.GONE);
            binding.topPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every appointment update with the payment-failed appointment or null. Non-null
     * turns the cast section into a warning panel with a retry button, disables the booking panel
     * and greys out topPanel. Null hides the panel, restores enabled colours and re-applies banner
     * and session state.
     */
    private void updateNextAppointment(final ScheduledAppointmentInfo appointment) {
        if (appointment != null) {
            binding.bottomPanel.setClickable(false);
            binding.bottomPanel.setEnabled(false);
            binding.castSection.getRoot().setVisibility(View.VISIBLE);
            binding.castSection.txvTitle.setText(StringResIds.paymentFailedTitle);
            ColorStateList colors = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorIds.warningColor));
            // The dimension is read in pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling
            // it a second time.
            binding.castSection.txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(DimenIds.warningTextSize));
            binding.castSection.txvTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.paymentFailedIcon, 0, 0, 0);
            binding.castSection.txvTitle.setCompoundDrawableTintList(colors);
            binding.castSection.txvTitle.setTextColor(colors);
            binding.castSection.txvSub.setText(StringResIds.paymentFailedMessage);
            binding.castSection.groupTop.setBackgroundTintList((ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.warningBackground))));
            binding.castSection.btn.setText(StringResIds.retryPayment);
            binding.topPanel.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.disabledBackground));
            binding.topPanel.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.disabledColor)));
            binding.priceText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.disabledIconColor));
            binding.badgeImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorIds.disabledIconColor)));
            binding.ratingText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.disabledIconColor));
            statusGroup.setVisibility(View.GONE);
            // The lambda captures this update's appointment, so retry always targets the
            // appointment from the latest update.
            binding.castSection.btn.setOnClickListener((v) -> onRetryPaymentClick(appointment, v));
            // Also shows the payment-failed dialog, but only once per appointment id.
            selectAppointment(appointment);
        } else {
            binding.bottomPanel.setClickable(true);
            binding.bottomPanel.setEnabled(true);
            binding.castSection.getRoot().setVisibility(View.GONE);
            binding.topPanel.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.enabledBackground));
            binding.priceText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.enabledColor));
            binding.ratingText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.enabledColor));
            binding.badgeImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorIds.enabledColor)));
            // Re-applies session state after the panel was enabled above; for a subscribed session
            // updateBookState disables bottomPanel again, so this order matters.
            updateAlertBanner();
            updateBookState();
        }
    }

    private void showGreeting(final String greeting) {
        statusText.setText(getString(StringResIds.greetingLabel, greeting));
    }

    /**
     * Builds the list like setupPastList, but with true as the adapter's third argument. If exact
     * alarms cannot be scheduled, it shows a choice dialog, and this check repeats on every update
     * that has upcoming appointments.
     */
    private void setupUpcomingList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        upcomingList.setItemAnimator(new DefaultItemAnimator());
        upcomingList.setLayoutManager(mLayoutManager);
        upcomingAdapter = new AppointmentListAdapter(upcomingAppointments, this, true, false);
        upcomingList.setAdapter(upcomingAdapter);
        upcomingList.setNestedScrollingEnabled(false);
        if (AppUtils.canScheduleExactAlarms(getContext())) {
            logAppointments();
        } else {
            ChoiceDialogFragment fragment = new ChoiceDialogFragment();
            fragment.show(getHostFragmentManager(), "alarm permission dialog");
        }
    }

    /**
     * Replays a deferred booking tap once data has loaded. The click is simulated only when no
     * payment-failed appointment exists, but the flag clears either way, so a blocked request is
     * dropped rather than kept.
     */
    private void performPendingBook() {
        if (pendingBook) {
            if (!AppUtils.hasPaymentFailedAppointment(appointments))
                binding.bottomPanel.performClick();
            pendingBook = false;
        }
    }

    /**
     * The consultation message wins when both booking flags are set, and one snackbar clears both.
     * Then the static AppUtils.isActive is consumed: with isTracking also set it shows the intake
     * message and clears tracking, otherwise the consultation message. It is reset in every case,
     * so both sources can produce two snackbars in one call.
     */
    private void showPendingMessages() {

        // consultation has now been scheduled
        if (consultationBooked || intakeBooked) {
            showSnackbar(consultationBooked ? StringResIds.consultationScheduled : StringResIds.intakeScheduled);
            consultationBooked = false;
            intakeBooked = false;
        }

        if (AppUtils.isActive && AppUtils.isTracking) {
            showSnackbar(StringResIds.intakeScheduled);
            AppUtils.isTracking = false;
        } else if (AppUtils.isActive) {
            showSnackbar(StringResIds.consultationScheduled);
        }

        AppUtils.isActive = false;

    }

    /**
     * Unlike the success observer and onPause, this drops the reference, so the next showProgress
     * creates a new dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Requests a booking tap after the next successful load; see performPendingBook.
     */
    public void markPendingBook() {
        pendingBook = true;
    }

    /**
     * Forwards to the event tracker; onViewCreated passes null parameters.
     */
    public void logEvent(String eventName, HashMap<String, Object> eventParams) {
        com.evdabex.telekardia.utils.EventTracker.trackEvent(eventName, eventParams);
    }


    /**
     * Each call builds and shows a new dialog under the same tag, keyed by the error string passed
     * to the factory.
     */
    public void showErrorDialog(final String error, final String title, final String message, final String button) {
        logging.Logger2.d("show error dialog");
        FragmentManager fm = getChildFragmentManager();
        errorDialog = InfoDialogFragment.newInstance(error, title, message, button);
        errorDialog.show(fm, "ERROR_DIALOG_TAB");
    }

    /**
     * A message passed while a dialog instance exists is ignored, since it is only used at
     * creation. Showing is skipped when the dialog is visible or added, or when state is saved,
     * because committing a dialog after onSaveInstanceState throws IllegalStateException.
     */
    public void showProgress(final String message) {
        logging.Logger2.d("show progress dialog");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(message);
        }
        FragmentManager fm = getChildFragmentManager();
        if (!progressDialog.isVisible() && !progressDialog.isAdded() && !isStateSaved()) {
            progressDialog.show(fm, "PROGRESS_DIALOG_TAB");
        }
    }

    /**
     * Returns the payment-failed appointment from the full list; updateBookButton treats null as
     * none.
     */
    @Override
    public ScheduledAppointmentInfo getExistingFollowUp() {
        return AppUtils.findPaymentFailedAppointment(appointments);
    }

    /**
     * Observers are registered here, after onCreateView has created the view model and binding,
     * and are tied to the view lifecycle owner, so they stop when the view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerViewModel.getAppointments().observe(getViewLifecycleOwner(), new Observer<List<ScheduledAppointmentInfo>>() {
            @Override
            public void onChanged(List<ScheduledAppointmentInfo> appointmentInfos) {
                // All three lists are replaced wholesale, so adapters built earlier keep the old
                // instances until rebuilt below.
                appointments = appointmentInfos;
                upcomingAppointments = AppUtils.filterUpcoming(appointments, true);
                pastAppointments = AppUtils.filterUpcoming(appointments, false);
                updateUpcomingEmptyState(upcomingAppointments);
                updatePastEmptyState(pastAppointments);
                // Null when no payment-failed appointment exists, which restores the normal
                // booking panel.
                ScheduledAppointmentInfo failedAppointment = AppUtils.findPaymentFailedAppointment(appointments);
                updateNextAppointment(failedAppointment);
                // A non-empty upcoming list is shown and rebuilt, and the static retry flag is
                // set. An empty one re-evaluates the booking button, hides the list and clears the
                // flag.
                if (upcomingAppointments != null && !upcomingAppointments.isEmpty()) {
                    upcomingList.setVisibility(View.VISIBLE);
                    setupUpcomingList();
                    AppUtils.isRetryEnabled = true;
                } else {
                    updateBookButton();
                    upcomingList.setVisibility(View.GONE);
                    AppUtils.isRetryEnabled = false;
                }
                if (pastAppointments != null && !pastAppointments.isEmpty()) {
                    emptyText.setText(getString(StringResIds.pastAppointments));
                }
                // Rebuilt on every update, even when empty, so its adapter always holds the
                // current past list.
                setupPastList();
            }
        });

        pagerViewModel.getSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // Dismisses without clearing the reference, so the next showProgress reuses this
                // instance.
                if (progressDialog != null) progressDialog.dismiss();
                showPendingMessages();
                performPendingBook();
            }
        });

        pagerViewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                dismissProgress();
                // HTTP 400 shows nothing. Unknown-host and timeout errors get the offline dialog,
                // and everything else gets the generic error dialog.
                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
                    // bad request errors show no dialog
                } else if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
                    showErrorDialog("offline", getString(StringResIds.offlineTitle), getString(StringResIds.offlineMessage), getString(StringResIds.offlineButton));
                } else {
                    showErrorDialog("unknown_error", getString(StringResIds.unknownErrorTitle), getString(StringResIds.unknownErrorMessage), getString(StringResIds.ok));
                }
            }
        });

        // The view model's count-text value is passed straight to showGreeting.
        pagerViewModel.getCountText().observe(getViewLifecycleOwner(), (greeting) -> {
            showGreeting(greeting);
        });
        // Runs once before any appointment data arrives, using the login and session state at that
        // moment; updates with an empty upcoming list call it again.
        updateBookButton();
    }

    /**
     * Handles only request codes 3456 and 3457, and only result code 3458 with data; 3456 is the
     * code onClick uses to start booking. The key-type extra sets one booking flag, which
     * showPendingMessages turns into a snackbar after the next successful load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // when user attempts to book consultation
        if (requestCode == 3456
                || requestCode == 3457) {

            // success
            if (resultCode == 3458 && data != null) {

                // scheduled appointment
                String result = data.getStringExtra("arg_book_consultation_key_type");
                if (result.equals("arg_book_consultation_scheduled")) {
                    consultationBooked = true; // set consultation booked flag
                } else if (result.equals("arg_book_consultation_intake_scheduled")) {
                    intakeBooked = true; // set intake booked flag
                }

            }

        }

    }

    /**
     * Throws unless the host activity implements ActionListener, so learnMoreListener is set
     * whenever the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // check to see if parent implements an interface click event
        if (getActivity() instanceof ActionListener) {
            learnMoreListener = (ActionListener) getActivity();
        } else {
            throw new RuntimeException(getActivity() + "Must implement TeleKardiaInterfaces.TKConsultationTabLearnMoreClickListener");
        }

    }

    /**
     * A booking click, from button or card, shows an info dialog under the feedback key when
     * upcoming appointments exist. Otherwise it opens the payment-failed dialog if a failed
     * appointment exists, or else starts the booking activity with request code 3456. Learn-more
     * clicks go to the host, and the close icon hides the banner and persists that choice.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.bookConsultationButton || v.getId() == ViewIds.bookConsultationCard) {
            // get appointments in future
            if (upcomingAppointments != null && !upcomingAppointments.isEmpty()) {
                showErrorDialog("feedback", getString(StringResIds.feedbackTitle), getString(StringResIds.feedbackMessage), getString(StringResIds.ok));
            } else if (AppUtils.hasPaymentFailedAppointment(appointments)) {
                openAppointment(AppUtils.findPaymentFailedAppointment(appointments), true);
            } else {
                Intent intent = new Intent(getActivity(), TKBookAppointmentActivity.class);
                intent.putExtra("select_from", "tk_tab");
                // start activity for result
                startActivityForResult(intent, 3456);
            }
        }
        if (v.getId() == ViewIds.learnMoreButton || v.getId() == ViewIds.learnMoreIcon) {
            // let parent know learn more was clicked
            if (learnMoreListener != null) {
                learnMoreListener.onDone();
            }
        }
        if (v.getId() == ViewIds.learnMoreCloseIcon) {
            // hide learn more
            warningLayout.setVisibility(View.GONE);
            EncryptedPreferences.setShowLearnMoreClosed(true);
        }
    }

    /**
     * Inflates with a themed clone of the inflater, so the layout resolves attributes from the
     * fragment theme. The view model is created before setupViews and before onActivityCreated
     * registers observers on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // resolve theme attributes for this fragment
        binding = DetailScreenBinding.inflate(inflater.cloneInContext(new ContextThemeWrapper(getActivity(), OtherResIds.fragmentTheme)), container, false);
        // The summary label is formatted with the session's user id.
        String identifier = AppointmentManager.getInstance().getSession().getUserId();
        String summary = getString(StringResIds.summaryLabel, identifier);
        binding.actionCard.text.setText(summary);
        pagerViewModel = new ViewModelProvider(this).get(TeleKardiaPagerViewModel.class);
        setupViews(binding.getRoot());
        return binding.getRoot();
    }

    /**
     * onStop normally unregisters the receiver first, and unregistering a receiver that is not
     * registered throws, so the exception is swallowed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            requireContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Hides the loading dialog while paused but keeps the reference; onResume shows it again
     * before reloading.
     */
    @Override
    public void onPause() {
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Each resume shows the loading dialog, refreshes and reloads through the view model, resets
     * the static dialog-visibility flag and updates the count; the success or error observer later
     * dismisses the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress(getString(StringResIds.loading));
        pagerViewModel.refresh();
        pagerViewModel.loadAppointments();
        AppUtils.isDialogVisible = false;
        pagerViewModel.updateCount();
    }

    /**
     * The receiver lives from onStart to onStop. On Android 13 and above, RECEIVER_NOT_EXPORTED
     * keeps other apps from delivering to it; older versions use the two-argument form.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.evdabex.kardia.refresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * Logs a screen-viewed event with no parameters each time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logEvent(com.evdabex.telekardia.utils.TelekardiaEnums.AnalyticsEvent.TC_TAB_SCREEN_VIEWED.toString(), null);
    }

    /**
     * bottomPanel visibility follows login state. The hint needs login, no payment-failed
     * appointment and no subscription. Example: logged in, unsubscribed, with a failed appointment
     * present gives a visible panel and a hidden hint.
     */
    public void updateBookButton() {
        binding.bottomPanel.setVisibility(pagerViewModel.isLoggedIn() ? View.VISIBLE : View.GONE);
        boolean isSubscribed = AppointmentManager.getInstance().getSession().isSubscribed();
        countText.setVisibility(pagerViewModel.isLoggedIn() && getExistingFollowUp() == null && !isSubscribed
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a string resource id. The icon is tinted white and given its intrinsic bounds before
     * going to the shared snackbar helper with the root view; requireView means this must run
     * while the view exists.
     */
    protected void showSnackbar(final int message) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableIds.snackbarIcon);
        drawable.setTint(Color.WHITE);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final String text = getContext().getString(message);
        AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, text, 1, drawable);
    }

}
