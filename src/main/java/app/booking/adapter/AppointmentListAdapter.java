/*
 * Fills a RecyclerView with appointment rows. Each row uses either a detailed item layout or a
 * container that holds an AppointmentCardView built for that row. The adapter's isPast flag picks
 * the layout for every position. Each bind receives the appointment at that position and the host,
 * which supplies the fragment manager for dialogs and any existing follow-up appointment. The
 * detailed holder sets the date, doctor, status styling, follow-up or payment-required bars and an
 * action button, whose label and click target follow the same status, payment and follow-up
 * checks. Rows that are scheduled and close to starting drive one static countdown timer, which is
 * cancelled when the adapter is detached.
 */
package app.booking.adapter;

import app.attrs.StringIds2;

import app.attrs.DrawableIds;
import app.attrs.StringIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.dialog.CloseDialogFragment;
import app.booking.dialog.InfoDialogFragment;

import app.ui.binding.RootLinearBinding;

import app.views.AppointmentCardView;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.TKBookAppointmentActivity;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.TKWaitingRoomActivity;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TelekardiaEnums.AppointmentStatus;

import logging.Logger2;

import java.util.List;

// Adapter used to list the upcoming or past appointments on the home screen
public class AppointmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every adapter instance and every row. startCountdown cancels whatever this holds
     * before storing a new timer, so only one countdown runs at a time. Null means no timer is
     * running.
     */
    private static CountDownTimer countdownTimer = null;

    // Host that provides the fragment manager and any existing follow-up appointment
    public interface AppointmentHost {
        /**
         * May return null. Each caller here null-checks it and shows no dialog in that case.
         */
        FragmentManager getHostFragmentManager();
        /**
         * A non-null result makes the follow-up action open the payment-failed dialog for that
         * appointment instead of booking a new follow-up.
         */
        ScheduledAppointmentInfo getExistingFollowUp();
    }

    /**
     * Holder for the detailed layout. RecyclerView reuses holders, so bind resets the cards,
     * labels and button it may have changed for an earlier appointment before applying the new
     * one's state.
     */
    static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        CardView countdownCard;
        TextView statusLabel;
        TextView countdownText;
        TextView dateTimeText;
        TextView doctorNameText;
        TextView statusText;
        Button viewDetailsButton;
        Button actionButton;
        CharSequence actionLabel;
        CardView followUpCard;
        TextView followUpText;
        CardView paymentFailedCard;
        TextView paymentFailedText;
        View accentBar;
        ImageView channelIcon;
        TextView channelTypeText;
        TextView videoLabel;
        ImageView aboutIcon;
        TextView secondaryLabel;

        /**
         * Looks up the child views once per inflated item, so bind only sets values on each
         * recycle.
         */
        public AppointmentViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            countdownCard = itemView.findViewById(ViewIds.countdownCard);
            paymentFailedCard = itemView.findViewById(ViewIds.paymentFailedCard);
            paymentFailedText = itemView.findViewById(ViewIds.paymentFailedText);
            statusLabel = itemView.findViewById(ViewIds.statusLabel);
            countdownText = itemView.findViewById(ViewIds.countdownText);
            dateTimeText = itemView.findViewById(ViewIds.dateTimeText);
            doctorNameText = itemView.findViewById(ViewIds.doctorNameText);
            secondaryLabel = itemView.findViewById(ViewIds.secondaryLabel);
            statusText = itemView.findViewById(ViewIds.statusText);
            viewDetailsButton = itemView.findViewById(ViewIds.viewDetailsButton);
            actionButton = itemView.findViewById(ViewIds.actionButton);
            // Keeps the label that comes from the layout. bind restores it for active
            // appointments, because the payment-failed and follow-up cases overwrite the button
            // text with other strings.
            actionLabel = actionButton.getText();
            followUpText = itemView.findViewById(ViewIds.followUpText);
            followUpCard = itemView.findViewById(ViewIds.followUpCard);
            accentBar = itemView.findViewById(ViewIds.accentBar);
            channelIcon = itemView.findViewById(ViewIds.channelIcon);
            channelTypeText = itemView.findViewById(ViewIds.channelTypeText);
            videoLabel = itemView.findViewById(ViewIds.videoLabel);
            aboutIcon = itemView.findViewById(ViewIds.aboutIcon);
        }

        // Styles the follow-up bar for the payment-failed state
        private void showPaymentRequiredState() {
            // Turns the follow-up bar into a payment notice: shows it and sets the
            // payment-required icon, tint, text and accent colour. bind calls this whenever the
            // payment failed, with or without a follow-up.
            followUpCard.setVisibility(View.VISIBLE);
            followUpText.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.paymentRequiredIcon, 0, 0, 0);
            followUpText.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, StringIds.paymentRequiredTint)));
            followUpText.setText(StringResIds.paymentRequiredText);
            accentBar.setBackgroundColor(context.getColor(StringIds.paymentRequiredAccent));
        }

        // Bind appointment data and wire card interactions such as details, actions, and follow-up flows
        public void bind(ScheduledAppointmentInfo appointmentInfo, boolean isPast, boolean isNewHomeScreen, AppointmentListAdapter.AppointmentHost appointmentHost) {
            // Reads the status name, status id, closed reason and cancellation type once. The ids
            // then drive the about icon, date weight, action button, countdown and status styling
            // below.
            String currentAppointmentStatus = appointmentInfo.getAppointmentStatusDisplayName();
            Integer currentAppointmentStatusType = appointmentInfo.getAppointmentStatusId();
            Integer currentAppointmentClosedReason = appointmentInfo.getClosedReasonType();
            Integer currentAppointmentCancellationType = appointmentInfo.getCancellationType();

            // Format the scheduled date when the start time can be parsed
            String formattedDate = AppUtils.parseIsoDateTime(appointmentInfo.getScheduledStartTime()) != null
                    ? AppUtils.formatDate(appointmentInfo.getScheduledStartTime())
                    : "";

            // Hide or show about icon based on appointment status and home screen context
            if (!isNewHomeScreen && currentAppointmentStatusType != AppointmentStatus.Scheduled.getId()) {
                // Shown only when the isNewHomeScreen flag is false and the status is anything
                // other than Scheduled. INVISIBLE rather than GONE keeps the icon's space in the
                // row.
                aboutIcon.setVisibility(View.VISIBLE);
            } else {
                aboutIcon.setVisibility(View.INVISIBLE);
            }
            // When parseIsoDateTime returns null, the date part is empty and the first of the two
            // lines stays blank. The time is still formatted from the raw start value.
            String dateTimeText = formattedDate + "\n" + AppUtils.formatIsoTime12h(appointmentInfo.getScheduledStartTime());
            this.dateTimeText.setText(dateTimeText);
            // These raw status ids get a bold date; other statuses get the normal typeface.
            if (currentAppointmentStatusType == 1 || currentAppointmentStatusType == 2 || currentAppointmentStatusType == 3) {
                // Both branches set the typeface, so a recycled row that was bold returns to
                // normal.
                this.dateTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                this.dateTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            channelTypeText.setText(appointmentInfo.getAppointmentChannelType());
            // The icon comes from the communication mode's drawable, while the text above is the
            // raw channel type string.
            channelIcon.setBackgroundResource(appointmentInfo.getCommunicationMode().getDrawableRes());
            // Reset on every bind. Only past rows on an asynchronous channel turn it back on
            // further down.
            videoLabel.setVisibility(View.GONE);

            StringBuilder doctorNameBuilder = new StringBuilder();
            // With no first name the text stays empty. Otherwise it reads "Dr. " followed by the
            // first name, a space and the last name.
            if (appointmentInfo.getPhysician().getFirstName() == null) {
                doctorNameBuilder.append("");
            } else {
                doctorNameBuilder.append("Dr. ");
                doctorNameBuilder.append(appointmentInfo.getPhysician().getFirstName());
                doctorNameBuilder.append(" ");
                doctorNameBuilder.append(appointmentInfo.getPhysician().getLastName());
            }
            doctorNameText.setText(doctorNameBuilder);
            statusText.setText(currentAppointmentStatus);
            statusText.setVisibility(View.VISIBLE);
            // Opens the close dialog in the host's fragment manager, fetched at click time.
            // Nothing happens when the host has no manager.
            aboutIcon.setOnClickListener(
                    v -> {
                        FragmentManager fragmentManager = appointmentHost.getHostFragmentManager();
                        if (fragmentManager != null) {
                            CloseDialogFragment closeDialog = new CloseDialogFragment();
                            closeDialog.show(fragmentManager, "about_dialog_fragment");
                        }
                    });

            // Opens the details screen with the appointment id under two extra keys plus the full
            // appointment object. The object therefore has to be storable as an intent extra.
            viewDetailsButton.setOnClickListener(
                    v -> {
                        Intent intent = new Intent(context, TKViewAppointmentDetailsActivity.class);
                        intent.putExtra("arg_appointment_id", appointmentInfo.getAppointmentId());
                        intent.putExtra("arg_current_appointment_id", appointmentInfo.getAppointmentId());
                        intent.putExtra("arg_scheduled_appointment", appointmentInfo);
                        context.startActivity(intent);
                    }
            );
            // The target is chosen at click time. An active status is checked first, then a failed
            // payment, then whether a follow-up can be shown. If none of these match, the click
            // does nothing.
            actionButton.setOnClickListener(
                    v -> {
                        // An active appointment opens the waiting room, with the appointment
                        // attached and flagged as launched from home.
                        if (AppUtils.isActiveStatus(currentAppointmentStatusType)) {
                            Intent waitingRoomIntent = new Intent(actionButton.getContext(), TKWaitingRoomActivity.class);
                            waitingRoomIntent.putExtra("scheduled_appointment_info", appointmentInfo);
                            waitingRoomIntent.putExtra("isFromHome", true);
                            actionButton.getContext().startActivity(waitingRoomIntent);
                        } else if (appointmentInfo.isPaymentFailed()) {
                            // Retry a previously failed payment for this appointment
                            WelnoNiaNavigationInfo paymentNavigationInfo = new WelnoNiaNavigationInfo();
                            // The navigation info marks a payment retry and carries this
                            // appointment. The appointment is also passed on its own under the
                            // scheduled-appointment key.
                            paymentNavigationInfo.setRetryPayment(true);
                            paymentNavigationInfo.setCurrentAppointment(appointmentInfo);
                            Intent retryPaymentIntent = new Intent(context, RetryPaymentActivity.class);
                            retryPaymentIntent.putExtra("arg_navigation_parameters", paymentNavigationInfo);
                            retryPaymentIntent.putExtra("arg_scheduled_appointment", appointmentInfo);
                            context.startActivity(retryPaymentIntent);
                        } else if (appointmentInfo.canDisplayFollowUp()) {
                            // Read from the host at click time, so a follow-up that exists by the
                            // time of the click is used even if it was missing when the row was
                            // bound.
                            ScheduledAppointmentInfo existingFollowUp = appointmentHost.getExistingFollowUp();
                            if (existingFollowUp != null) {
                                FragmentManager fragmentManager = appointmentHost.getHostFragmentManager();
                                // Without a fragment manager the payment dialog cannot be shown,
                                // so the click is dropped.
                                if (fragmentManager == null) {
                                    return;
                                }
                                // Hand the existing follow-up appointment to the follow-up flow
                                WelnoNiaNavigationInfo paymentNavigationInfo = new WelnoNiaNavigationInfo();
                                // Both the retry and follow-up flags are set, with this
                                // appointment as the current one. The existing follow-up goes to
                                // the dialog as its own argument.
                                paymentNavigationInfo.setRetryPayment(true);
                                paymentNavigationInfo.setFollowUp(true);
                                paymentNavigationInfo.setCurrentAppointment(appointmentInfo);
                                AppUtils.showPaymentFailedDialog(appointmentHost.getHostFragmentManager(), existingFollowUp, paymentNavigationInfo, null);
                            } else if (!AppUtils.isRetryEnabled) {
                                // No existing follow-up appointment, so start the booking flow for a follow-up visit
                                Intent bookIntent = new Intent(context, TKBookAppointmentActivity.class);
                                // Booking starts only when the static retry switch is off. The
                                // clinician's team and member ids keep the same clinician, and the
                                // previous appointment's id and type tie the new booking to this
                                // one.
                                bookIntent.putExtra("select_from", "tk_tab");
                                bookIntent.putExtra("arg_clinician_team_identifier", appointmentInfo.getPhysician().getTeamId());
                                bookIntent.putExtra("arg_clinician_member_identifier", appointmentInfo.getPhysician().getMemberId());
                                bookIntent.putExtra("arg_is_follow_up_appointment", true);
                                bookIntent.putExtra("arg_previous_appointment_id", appointmentInfo.getAppointmentId());
                                bookIntent.putExtra("arg_previous_appointment_type", appointmentInfo.getAppointmentTypeId());
                                context.startActivity(bookIntent);
                            } else {
                                // With retry enabled and no existing follow-up, an info dialog
                                // built from the follow-up error strings is shown under the
                                // "feedback" tag instead of booking.
                                showErrorDialog(appointmentHost, "feedback", context.getString(StringResIds.followUpErrorDetails), context.getString(StringResIds.followUpErrorTitle), context.getString(StringResIds.followUpErrorButton));
                            }
                        }
                    }
            );

            // The status text's look comes from the status id together with the closed reason and
            // cancellation type.
            AppUtils.applyAppointmentStatusStyle(context, statusText, currentAppointmentStatusType, currentAppointmentClosedReason, currentAppointmentCancellationType);
            // Visibility is set in this chain; the Scheduled block below can still hide the
            // button again.
            if (!appointmentInfo.isPreviousVersion() && !AppUtils.isAsyncChannel(appointmentInfo.getAppointmentChannelTypeId()) && AppUtils.isActiveStatus(currentAppointmentStatusType)) {
                // Active appointments that are not a previous version and not on an asynchronous
                // channel get back the layout's original label.
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(actionLabel);
            } else if (appointmentInfo.isPaymentFailed()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(StringResIds.retryPaymentLabel);
            } else if (appointmentInfo.canDisplayFollowUp()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(StringResIds.bookFollowUpLabel);
            } else {
                // Hidden when none of the three cases apply, so a recycled row never keeps an old
                // button.
                actionButton.setVisibility(View.GONE);
            }
            // The text colour is reapplied on every bind, whichever label was chosen.
            actionButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, StringIds.onPrimary)));
            // Hidden by default. Only the Scheduled, DoctorReviewStarted and InProgress blocks
            // below show it again.
            countdownCard.setVisibility(View.GONE);

            // For these two statuses, the countdown card and the action button depend on how far
            // away the start time is.
            if (currentAppointmentStatusType == AppointmentStatus.Scheduled.getId() || currentAppointmentStatusType == AppointmentStatus.DoctorReviewStarted.getId()) {
                // Milliseconds until the scheduled start. It is negative once the start has
                // passed, which still falls under every threshold below.
                long msCountdown = AppUtils.parseTimestampMillis(appointmentInfo.getScheduledStartTime()) - System.currentTimeMillis();
                // 86 400 000 ms is 24 hours, so the card appears only within a day of the start.
                // For example, a start 30 hours away gives 108 000 000 ms and the card stays
                // hidden.
                if (msCountdown <= 86400000) {
                    countdownCard.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    // The preference is multiplied by 60 000, so it is read as minutes. With a
                    // value of 15, the live countdown starts at 900 000 ms, while a start 20
                    // minutes away (1 200 000 ms) gets the bold upcoming label instead.
                    if (msCountdown <= (EncryptedPreferences.getCallStartsInNotificationTime() * 60000)) {
                        countdownText.setVisibility(View.VISIBLE);
                        statusLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        // Starting here cancels any countdown another row began earlier.
                        startCountdown(countdownText, statusLabel, msCountdown);
                    } else {
                        statusLabel.setText(StringResIds.upcomingLabel);
                        statusLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                } else {
                    countdownCard.setVisibility(View.GONE);
                }

                // This overrides the visibility chosen by the chain above. For these statuses the
                // button shows only for current-version, non-phone channels inside the
                // waiting-room window, which is also minutes times 60 000. A value of 10 shows it
                // from 600 000 ms before the start.
                if (!appointmentInfo.isPreviousVersion() && AppUtils.isNotPhone(appointmentInfo.getAppointmentChannelTypeId()) && msCountdown <= (EncryptedPreferences.getWaitingRoomEnabledTime() * 60000)) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }
            // Show a different status while the appointment is in progress
            if (currentAppointmentStatusType == AppointmentStatus.InProgress.getId()) {
                // In-progress rows show the card with a bold in-progress label and no countdown
                // digits.
                countdownCard.setVisibility(View.VISIBLE);
                statusLabel.setText(StringResIds.inProgressLabel);
                statusLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                countdownText.setVisibility(View.GONE);
            }

            // Show the communication mode label for matching channel types
            if (isPast && AppUtils.isAsyncChannel(appointmentInfo.getAppointmentChannelTypeId())) {
                // Past rows on an asynchronous channel replace the channel text with the
                // communication mode's name and show the extra label.
                channelTypeText.setText(appointmentInfo.getCommunicationMode().getNameRes());
                videoLabel.setVisibility(View.VISIBLE);
                videoLabel.setText(StringResIds.communicationModeLabel);
            }
            // Both bars are hidden first so a recycled row starts clean. The branches below turn
            // on whatever applies.
            followUpCard.setVisibility(View.GONE);
            paymentFailedCard.setVisibility(View.GONE);
            if (appointmentInfo.canDisplayFollowUp()) {
                // The text is the follow-up prefix string, a space, then the follow-up duration.
                String followUpDisplayText =
                        context.getResources().getString(StringResIds.followUpPrefix) + " " + appointmentInfo.getFollowUpDuration();
                // Style the follow-up call-to-action depending on payment status
                if (appointmentInfo.isPaymentFailed()) {
                    // With a failed payment, both elements end up visible. The payment-failed card
                    // shows the follow-up text, and the follow-up bar is restyled by
                    // showPaymentRequiredState.
                    paymentFailedCard.setVisibility(View.VISIBLE);
                    paymentFailedText.setText(followUpDisplayText);
                    showPaymentRequiredState();
                } else {
                    followUpCard.setVisibility(View.VISIBLE);
                    followUpText.setText(followUpDisplayText);
                    // Normal follow-up styling: accent bar colour, follow-up icon, and its tint
                    // applied through TextViewCompat.
                    accentBar.setBackgroundColor(context.getColor(StringIds.followUpAccent));
                    followUpText.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.followUpIcon, 0, 0, 0);
                    TextViewCompat.setCompoundDrawableTintList(followUpText, ColorStateList
                            .valueOf(ContextCompat.getColor(context, StringIds.followUpTint)));
                    paymentFailedCard.setVisibility(View.GONE);
                }
            } else if (appointmentInfo.isPaymentFailed()) {
                // Without a follow-up, a failed payment still shows the payment-required bar, and
                // the payment-failed card stays hidden.
                showPaymentRequiredState();
                paymentFailedCard.setVisibility(View.GONE);
            }
        }

        // Displays an error dialog for appointment-related issues
        public void showErrorDialog(AppointmentListAdapter.AppointmentHost appointmentHost, String tag, String dialogDetailsText,
                                    String dialogTitleMessage, String dialogButtonMessage) {
            Logger2.d("show error dialog");
            FragmentManager fragmentManager = appointmentHost.getHostFragmentManager();
            // Returns without showing anything when the host has no fragment manager.
            if (fragmentManager == null) {
                return;
            }
            // The tag parameter goes into the dialog itself, while the fragment transaction always
            // uses "ERROR_DIALOG_TAB".
            InfoDialogFragment infoDialog =
                    InfoDialogFragment.newInstance(tag, dialogDetailsText, dialogTitleMessage, dialogButtonMessage);
            infoDialog.show(fragmentManager, "ERROR_DIALOG_TAB");
        }
    }

    /**
     * Holder for the card layout; each bind replaces the binding's content container contents
     * with a new AppointmentCardView.
     */
    static class AppointmentCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Data binding of the container layout. Its rootLinear is emptied and refilled on each
         * bind.
         */
        private final RootLinearBinding binding;

        public AppointmentCardViewHolder(@NonNull RootLinearBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        // Bind appointment data to the card view layout
        public void bind(ScheduledAppointmentInfo appointmentInfo, boolean showFollowUpTab, boolean isPast, AppointmentHost appointmentHost) {
            // A new AppointmentCardView is built on every bind from the appointment, both flags
            // and the host.
            AppointmentCardView appointmentCardView = new AppointmentCardView(itemView.getContext(), appointmentInfo, isPast, showFollowUpTab, appointmentHost);
            // Clearing first stops a recycled holder from stacking the previous card next to the
            // new one.
            binding.rootLinear.removeAllViews();
            binding.rootLinear.addView(appointmentCardView);
        }
    }

    /**
     * Stored as passed in and read on every bind and count, so changes to this list need the
     * matching notify call before the view reflects them.
     */
    private final List<ScheduledAppointmentInfo> appointments;
    private final AppointmentHost host;

    /**
     * Set from isPast. It picks the layout for every row and is passed to each holder as its past
     * flag.
     */
    private final boolean alternateLayout;
    /**
     * Set from showFollowUpTab. The card holder receives it as its follow-up flag, and the
     * detailed holder as its isNewHomeScreen flag.
     */
    private final boolean showFollowUpRow;

    public AppointmentListAdapter(List<ScheduledAppointmentInfo> appointments, AppointmentHost host, boolean isPast, boolean showFollowUpTab) {
        this.appointments = appointments;
        this.host = host;
        this.alternateLayout = isPast;
        this.showFollowUpRow = showFollowUpTab;
    }

    /**
     * Cancels any running countdown, then starts one of countdownMillis that ticks once a second.
     * Both views must be TextViews, because the callbacks cast them.
     */
    public static void startCountdown(View countdownLayout, View statusLabel, Long countdownMillis) {
        if (countdownTimer != null) {
            cancelCountdown();
        }
        countdownTimer = new CountDownTimer(countdownMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView) statusLabel).setText(StringResIds.countdownRunningLabel);
                String timeString;
                // At 120 000 ms (two minutes) or less formatDuration is used, and above that
                // formatMinutesDuration. For example, 90 000 ms takes the first and 300 000 ms the
                // second.
                if (millisUntilFinished <= 120000L) {
                    timeString = AppUtils.formatDuration(millisUntilFinished);
                } else {
                    timeString = AppUtils.formatMinutesDuration(millisUntilFinished);
                }
                ((TextView) countdownLayout).setText(timeString);
            }

            @Override
            public void onFinish() {
                ((TextView) statusLabel).setText(StringResIds.countdownFinishedLabel);
                // When time runs out, the label switches to the finished text and the digits are
                // hidden.
                countdownLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The field is nulled after cancelling, so startCountdown and detach can tell that no timer is
     * running.
     */
    private static void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder types bind the same appointment and host. The two flags are passed in each
        // holder's own parameter order.
        ScheduledAppointmentInfo appointmentInfo = appointments.get(position);
        if (holder instanceof AppointmentViewHolder) {
            ((AppointmentViewHolder) holder).bind(appointmentInfo, alternateLayout, showFollowUpRow, host);
        } else if (holder instanceof AppointmentCardViewHolder) {
            ((AppointmentCardViewHolder) holder).bind(appointmentInfo, showFollowUpRow, alternateLayout, host);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // 914 is the value getItemViewType returns for past lists, and it inflates the detailed
        // item layout. Any other type builds the data-bound card container.
        if (viewType == 914) {
            view = layoutInflater.inflate(StringIds2.appointmentListItem, parent, false);
            viewHolder = new AppointmentViewHolder(view);
        } else {
            RootLinearBinding innerBinding = RootLinearBinding.inflate(layoutInflater, parent, false);
            viewHolder = new AppointmentCardViewHolder(innerBinding);
        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the countdown so it no longer updates views of a detached list. Because the timer
        // is static, this also stops a countdown started by another adapter instance.
        cancelCountdown();
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 914 selects the detailed item layout, 782 the card-view layout
        Integer listItemViewType = 782;
        // The type does not depend on position: every row of a past list gets 914, and every row
        // of any other list gets 782.
        if (alternateLayout) {
            listItemViewType = 914;
        }
        return listItemViewType;
    }
}
