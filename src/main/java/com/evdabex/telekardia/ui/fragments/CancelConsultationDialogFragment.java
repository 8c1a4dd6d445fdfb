/*
 * Shows one confirmation dialog whose text, icons and button actions are all picked by the
 * "source" string in its arguments. onCreateView styles the shared layout for that source and
 * reads an optional serializable DialogCallback. onClick then routes primary, secondary and
 * dismiss taps through the same source switch. Depending on the source, a tap cancels the
 * appointment, leaves the booking flow, opens rescheduling or retry payment, or writes a choice
 * into the navigation back stack. Cancelling and leaving the flow swap the content for a loading
 * layout and wait on view model LiveData before dismissing and finishing the host activity. The
 * view models are created in onActivityCreated, so clicks depend on that having run first.
 */
package com.evdabex.telekardia.ui.fragments;

import databinding.CancelConsultationBinding;
import app.booking.dialog.ChoiceDialogFragment;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import app.attrs.StringIds;
import app.resources2.StyleIds;
import app.attrs.ViewIds;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKRescheduleAppointmentActivity;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.ui.healthdetails.IntakeHealthDetailsViewModel;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.viewmodel.ViewConsultationViewModel;

import java.io.Serializable;
import java.util.Objects;

public class CancelConsultationDialogFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Set in onCreateView and set to null in onDestroyView, so it may only be touched while the
	 * dialog's view exists.
	 */
	private CancelConsultationBinding binding;

	/**
	 * Both are obtained with ViewModelProvider(this), so they are scoped to this dialog and end
	 * with it, not with the host screen.
	 */
	private ViewConsultationViewModel    viewConsultationViewModel;
	private IntakeHealthDetailsViewModel intakeHealthDetailsViewModel;

	/**
	 * Filled from the "arg_dialog_fragment_callback" argument in onCreateView. It stays null when
	 * none was passed, and onClick then skips the callback notifications.
	 */
	private DialogCallback callback;

	/**
	 * Runs when the secondary button is tapped in the "cancel" alert layout. It hides the content,
	 * shows the loading layout, starts the cancellation and waits for the result. With no
	 * arguments the dialog stays on the loading layout and nothing is requested.
	 */
	private void cancelAppointment ()
	{
		binding.contentLayout.setVisibility(View.GONE);
		binding.loadingLayout.setVisibility(View.VISIBLE);

		if (getArguments() != null)
		{
			viewConsultationViewModel.startCancel(getArguments().getString("appointment_id"));
			// Observed with the dialog's view as owner, so the observer is removed when this
			// dialog is dismissed.
			viewConsultationViewModel.getCancelResult().observe(getViewLifecycleOwner(),
					new androidx.lifecycle.Observer<TeleKardiaApiDefaultResultInfo>()
					{
						@Override
						public void onChanged (TeleKardiaApiDefaultResultInfo teleKardiaApiDefaultResultInfo)
						{
							// The appointment alarm is cancelled and the stored local notification
							// is cleared on every result, success or failure, before the outcome
							// is checked.
							if (getContext()!=null)
							{
								AppointmentManager.getInstance().cancelAlarm(getContext());
							}
							EncryptedPreferences.setActiveLocalNotification(null, null);
							// A non-null result counts as success and also finishes the host
							// activity. A null result only dismisses the dialog and shows a toast,
							// leaving the activity open.
							if (teleKardiaApiDefaultResultInfo != null)
							{
								dismiss();
								requireActivity().finish();
							}
							else
							{
								dismiss();
								Toast.makeText(requireActivity(), "Unable to cancel appointment",
											   Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	/**
	 * Leaves the booking flow after a reschedule close. The navigation info is read from the host
	 * activity's intent, not from the dialog arguments. Unless that info exists and
	 * isFromKardiaHome is true, the details screen opens for the same id, sent as both the
	 * appointment id and the current appointment id. In every case the booking state is ended and
	 * the host activity finishes.
	 */
	private void navigateToAppointmentDetails (final String appointmentId)
	{
		dismiss();
		WelnoNiaNavigationInfo welnoNiaNavigationInfo = (WelnoNiaNavigationInfo) getActivity().getIntent().getSerializableExtra("arg_navigation_parameters");
		if (welnoNiaNavigationInfo==null || !welnoNiaNavigationInfo.isFromKardiaHome())
		{
			Intent viewConsultationIntent = new Intent(requireContext(), TKViewAppointmentDetailsActivity.class);
			viewConsultationIntent.putExtra("arg_appointment_id", appointmentId);
			viewConsultationIntent.putExtra("arg_current_appointment_id", appointmentId);
			requireContext().startActivity(viewConsultationIntent);
		}

		WelnoNiaAppointment.endBookAppointment();

		requireActivity().finish();
	}

	/**
	 * Bound in place of onClick for the secondary button in the "cancel" alert layout, so that
	 * button cancels instead of dismissing.
	 */
	private void onCancelAppointmentClick (View view)
	{ cancelAppointment(); }

	/**
	 * Starts the retry payment screen with the scheduled appointment and navigation info taken
	 * from the dialog arguments. Both arguments must be present, because the navigation info is
	 * dereferenced directly.
	 */
	private void openRetryPayment ()
	{
		Bundle                                  arguments                = getArguments();
		ScheduledAppointmentInfo                currentAppointment       = (ScheduledAppointmentInfo) arguments.getSerializable("arg_scheduled_appointment");
		WelnoNiaNavigationInfo               welnoNiaNavigationInfo = (WelnoNiaNavigationInfo) arguments.getSerializable("arg_navigation_parameters");
		Intent mintent = new Intent(getActivity(), RetryPaymentActivity.class);

		mintent.putExtra("arg_navigation_parameters", welnoNiaNavigationInfo);
		mintent.putExtra("arg_scheduled_appointment", currentAppointment);
		// This runs before startActivity, so getCurrentAppointment below returns the argument
		// appointment and its id becomes the previous appointment id.
		welnoNiaNavigationInfo.setCurrentAppointment(currentAppointment);
		// Follow-up and reschedule-from-canceled flows both send that id as
		// "arg_previous_appointment_id". Other flows send no previous id.
		if (welnoNiaNavigationInfo.isFollowUp())
		{
			mintent.putExtra("arg_previous_appointment_id", welnoNiaNavigationInfo.getCurrentAppointment().getAppointmentId());
		}
		else if (welnoNiaNavigationInfo.isRescheduleFromCanceled())
		{
			mintent.putExtra("arg_previous_appointment_id", welnoNiaNavigationInfo.getCurrentAppointment().getAppointmentId());
		}
		startActivity(mintent);
		// The host activity is finished only when the flow came from the view details screen.
		// Otherwise it remains open.
		if (welnoNiaNavigationInfo.isFromViewDetailsScreen())
		{
			requireActivity().finish();
		}
	}

	/**
	 * Opens the reschedule screen in edit mode for the argument appointment. It copies the
	 * reschedule flags, the start time string and the navigation info into the intent, and then
	 * finishes the host activity.
	 */
	private void openReschedule ()
	{
		Bundle                    arguments                = getArguments();
		ScheduledAppointmentInfo  currentAppointment       = (ScheduledAppointmentInfo) arguments.getSerializable("arg_scheduled_appointment");
		WelnoNiaNavigationInfo welnoNiaNavigationInfo = (WelnoNiaNavigationInfo) arguments.getSerializable("arg_navigation_parameters");
		String                    consultationStartTimDate  = arguments.getString("arg_consultation_start_time");

		// Clears any stored clinician availability slot before the reschedule screen starts.
		WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
		Intent rescheduleIntent = new Intent(requireContext(), TKRescheduleAppointmentActivity.class);
		rescheduleIntent.putExtra("arg_is_reschedule", welnoNiaNavigationInfo.isRescheduleFromScheduled());
		rescheduleIntent.putExtra("arg_is_reschedule_from_canceled", welnoNiaNavigationInfo.isRescheduleFromCanceled());
		// The same appointment id is sent as both the appointment id and the previous appointment
		// id.
		rescheduleIntent.putExtra("arg_appointment_id", currentAppointment.getAppointmentId());
		rescheduleIntent.putExtra("arg_previous_appointment_id", currentAppointment.getAppointmentId());
		rescheduleIntent.putExtra("arg_scheduled_appointment", currentAppointment);
		rescheduleIntent.putExtra("arg_consultation_start_time", consultationStartTimDate);
		rescheduleIntent.putExtra("arg_is_in_edit_mode", true);
		rescheduleIntent.putExtra("arg_navigation_parameters", welnoNiaNavigationInfo);
		String phoneNumber = AppointmentManager.getInstance().getPhone();

		// The phone extra is added only when AppointmentManager knows a number, and its country
		// prefix is stripped first.
		if (phoneNumber != null)
		{rescheduleIntent.putExtra("arg_profile_phone_number", AppUtils.stripCountryPrefix(phoneNumber));}

		// Edit state is started with this appointment before the reschedule activity is launched.
		WelnoNiaAppointment.beginEditAppointment(currentAppointment);
		requireContext().startActivity(rescheduleIntent);
		requireActivity().finish();
	}

	//region Lifecycle
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		// Runs after onCreateView, so the view models exist only from here on. Click handlers rely
		// on this.
		super.onActivityCreated(savedInstanceState);
		viewConsultationViewModel = new ViewModelProvider(this).get(ViewConsultationViewModel.class);
		intakeHealthDetailsViewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);
	}

	/**
	 * Each of the three button ids is checked separately against the same source string. source
	 * must be non-null, because a switch on a null String throws.
	 */
	@Override
	public void onClick (View view)
	{
		// Declared final because the observers below capture it.
		final String appointmentId = getArguments().getString("appointment_id");
		String source = getArguments().getString("source");

		if (view.getId() == ViewIds.primaryButton)
		{
			switch (source)
			{
				// Ends both the edit and add health-details states and marks the intent as not
				// saved in editing. It then returns result code 3458 with the scheduled key type
				// and finishes the host. The callbacks' flag is set to false last.
				case "close_health_details" ->
						//Exit flow
				{
					dismiss();
					getActivity().getIntent().putExtra("arg_is_saved_in_editing", false);
					WelnoNiaAppointment.endEditHealthDetails();
					WelnoNiaAppointment.endAddHealthDetails();
					Intent dialogResult = new Intent();
					dialogResult.putExtra("arg_book_consultation_key_type", "arg_book_consultation_scheduled");
					requireActivity().setResult(3458, dialogResult);
					requireActivity().finish();
					if (AppointmentManager.getInstance().getCallbacks() != null)
					{
						AppointmentManager.getInstance().getCallbacks().onFlagChanged(false);
					}
				}
				// When AppUtils.isPendingSync is set, lockSchedule is sent and the exit waits for
				// its result. Any emitted value, null included, moves on to the appointment
				// details. Without a pending sync the exit happens at once.
				case "close_booking_reschedule" ->
				{
					binding.contentLayout.setVisibility(View.GONE);
					binding.loadingLayout.setVisibility(View.VISIBLE);
					binding.loadingText.setText("Loading");
					// Let the pending schedule request finish before leaving
					if (AppUtils.isPendingSync)
					{
						intakeHealthDetailsViewModel.lockSchedule(AppUtils.emptyText);
						intakeHealthDetailsViewModel.getResultData().observe(getViewLifecycleOwner(),
								new Observer<TeleKardiaApiDefaultResultInfo>()
								{
									@Override
									public void onChanged (TeleKardiaApiDefaultResultInfo input)
									{
										navigateToAppointmentDetails(appointmentId);
									}
								});
					}
					else
					{navigateToAppointmentDetails(appointmentId);}

				}
				// Waits in the same way as the reschedule close above, but afterwards it only
				// dismisses the dialog and finishes the host, without opening details.
				case "close_booking" ->
				{
					binding.contentLayout.setVisibility(View.GONE);
					binding.loadingLayout.setVisibility(View.VISIBLE);
					binding.loadingText.setText("Loading");
					// Let the pending schedule request finish before leaving
					if (AppUtils.isPendingSync)
					{
						intakeHealthDetailsViewModel.lockSchedule(AppUtils.emptyText);
						intakeHealthDetailsViewModel.getResultData().observe(getViewLifecycleOwner(),
								new androidx.lifecycle.Observer<TeleKardiaApiDefaultResultInfo>()
								{
									@Override
									public void onChanged (TeleKardiaApiDefaultResultInfo teleKardiaApiDefaultResultInfo)
									{
										dismiss();
										requireActivity().finish();
									}
								});
					} else
					{
						dismiss();
						requireActivity().finish();
					}

				}
				// Without permission to schedule exact alarms, a ChoiceDialogFragment is shown as
				// a child of this dialog instead of opening reschedule. The primary callback below
				// still fires in both cases.
				case "alert_reschedule_consultation_push_notification", "alert_reschedule_consultation" ->
				{
					// Rescheduling needs the exact alarm permission
					if (AppUtils.canScheduleExactAlarms(getContext()))
					{
						openReschedule();
					} else
					{
						ChoiceDialogFragment choiceDialogFragment = new ChoiceDialogFragment();
						choiceDialogFragment.show(getChildFragmentManager(), "alarm permission");
					}
				}
				// The current back stack entry must exist, or requireNonNull throws. The primary
				// button stores true here and the secondary button stores false under the same
				// key.
				case "followup" ->
				{
					// Store the choice in the current back stack entry's saved state
					NavController navController = NavHostFragment.findNavController(this);
					Objects.requireNonNull(navController
								.getCurrentBackStackEntry()).getSavedStateHandle()
							.set("arg_flexible_with_clinician", true);
					dismiss();
				}
				// The retry payment intent is built after dismiss, reading the same arguments.
				case "source_payment_failed" ->
				{
					dismiss();
					openRetryPayment();
				}
				// Navigates to scheduleAction with source "schedule" through the NavController
				// that hosts this dialog.
				case "timeslot_error" ->
				{
					dismiss();
					NavController navController = NavHostFragment.findNavController(this);
					Bundle data = new Bundle();
					data.putString("source", "schedule");
					navController.navigate(ViewIds.scheduleAction, data);
				}
				// Every other source ends up here, including "cancel" when its alert layout was
				// not used. It cancels the appointment with the same steps and outcomes as
				// cancelAppointment.
				default ->
				{
					binding.contentLayout.setVisibility(View.GONE);
					binding.loadingLayout.setVisibility(View.VISIBLE);
					viewConsultationViewModel.startCancel(appointmentId);
					viewConsultationViewModel.getCancelResult().observe(getViewLifecycleOwner(),
							new androidx.lifecycle.Observer<TeleKardiaApiDefaultResultInfo>()
							{
								@Override
								public void onChanged (TeleKardiaApiDefaultResultInfo teleKardiaApiDefaultResultInfo)
								{
									if (getContext()!=null)
									{
										AppointmentManager.getInstance().cancelAlarm(getContext());
									}
									EncryptedPreferences.setActiveLocalNotification(null, null);
									if (teleKardiaApiDefaultResultInfo != null)
									{
										dismiss();
										requireActivity().finish();
									}
									else
									{
										dismiss();
										Toast.makeText(requireActivity(), "Unable to cancel appointment",
													   Toast.LENGTH_LONG).show();
									}
								}
							});
				}
			}

			// The callback is told about the primary action after the source-specific work has
			// started, even when that work is still waiting on a result.
			if (callback != null)
			{callback.onPrimaryAction(this, source);}

		}

		// Only "followup" stores a value here, and every other source just dismisses. In the
		// "cancel" alert layout this branch is not reached, because the secondary button's
		// listener was replaced.
		if (view.getId() == ViewIds.secondaryButton)
		{
			switch (source)
			{
				case "source_payment_failed" ->
				{
					dismiss();
				}
				case "followup" ->
				{
					// Store the choice in the current back stack entry's saved state
					NavController navController = NavHostFragment.findNavController(this);
					Objects.requireNonNull(navController
								.getCurrentBackStackEntry()).getSavedStateHandle()
							.set("arg_flexible_with_clinician", false);
					dismiss();
				}
				default ->
				{
					dismiss();
				}
			}

			if (callback != null)
			{callback.onSecondaryAction(this, source);}
		}

		// Closes the dialog without notifying the callback.
		if (view.getId() == ViewIds.dismissButton)
		{
			dismiss();
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Sets a transparent window background so only the inflated layout is drawn.
		if (getDialog() != null && getDialog().getWindow() != null)
		{getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}

		// Inflates through an inflater cloned with StyleIds.dialogTheme, so the layout's views
		// take that theme.
		binding = CancelConsultationBinding
				.inflate(inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StyleIds.dialogTheme)),
						container, false);
		// All three buttons share onClick, which tells them apart by view id.
		binding.primaryButton.setOnClickListener(this);
		binding.secondaryButton.setOnClickListener(this);
		binding.dismissButton.setOnClickListener(this);

		String source = getArguments().getString("source");

		if (getArguments() != null)
		{
			// The callback travels in the arguments as a Serializable, which DialogCallback
			// extends. A stored value of any other type fails the cast.
			Serializable serializable = getArguments().getSerializable("arg_dialog_fragment_callback");
			if (serializable != null)
			{callback = (DialogCallback) serializable;}
		}

		// Each source sets its own texts, icon and colours on the same layout. Sources with no
		// case keep the layout defaults, as does "cancel" when its alert flag is true.
		switch (source)
		{
			case "close_health_details" ->
			{
				binding.titleText.setText(StringIds.closeHealthDetailsTitle);
				binding.messageText.setText(StringIds.closeHealthDetailsMessage);
				binding.primaryButton.setText(StringIds.closeHealthDetailsConfirm);
				binding.primaryButton.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.primaryButtonColor));
				binding.iconView
						.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.closeHealthDetailsIcon));
				binding.iconView.setImageTintList(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.primaryButtonColor)));
				binding.primaryButton.setTextColor(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.primaryButtonTextColor)));
				binding.primaryButton
						.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primaryButtonColor)));
				binding.primaryButton.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.primaryButtonColor));
				binding.secondaryButton.setText(StringIds.closeHealthDetailsDismiss);
			}

			case "alert_reschedule_consultation_push_notification" ->
			{
				binding.iconView
						.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.notificationIcon));
				binding.iconView.setImageTintList(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.notificationIconTint)));
				binding.titleText.setText(StringIds.rescheduleNotificationTitle);
				binding.messageText.setText(StringIds.rescheduleNotificationMessage);

				binding.primaryButton.setText(StringIds.rescheduleNotificationConfirm);
				binding.primaryButton.setBackgroundColor(requireContext().getColor(ColorIds.primaryButtonColor));
				binding.secondaryButton.setText(getString(StringIds.rescheduleNotificationDismiss));
			}

			case "alert_reschedule_consultation" ->
			{
				binding.iconView
						.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.scheduleIcon));
				binding.iconView.setImageTintList(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.primaryButtonColor)));
				binding.titleText.setText(StringIds.rescheduleTitle);
				binding.messageText.setText(StringIds.rescheduleMessage);

				binding.primaryButton.setText(StringIds.rescheduleConfirm);
				binding.primaryButton.setBackgroundColor(requireContext().getColor(ColorIds.confirmButtonColor));
				binding.secondaryButton.setText(StringIds.rescheduleDismiss);
			}

			// For card bookings the icon stays in iconView with centred text. Other payment
			// failures hide iconView and show alternateLayout with its own icon and start-aligned
			// text. After either branch, the shared button colours and the secondary stroke are
			// applied.
			case "source_payment_failed" ->
			{
				binding.messageText.setText(StringIds.paymentFailedMessage);
				binding.messageText.setGravity(Gravity.START);

				binding.primaryButton.setText(StringIds.paymentFailedConfirm);
				binding.primaryButton.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.primaryButtonColor));
				WelnoNiaNavigationInfo welnoNiaNavigationInfo = (WelnoNiaNavigationInfo) getArguments()
						.getSerializable("arg_navigation_parameters");

				// Updating visuals of dialog based on if the navigation parameters come from a card booking or not
				if (welnoNiaNavigationInfo.isFromCardBooking())
				{
					binding.messageText.setGravity(Gravity.CENTER);

					binding.titleText.setText(StringIds.cardPaymentFailedTitle);
					binding.messageText.setText(StringIds.cardPaymentFailedMessage);
					binding.iconView.setVisibility(View.VISIBLE);
					binding.alternateLayout.setVisibility(View.GONE);

					binding.iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.cardPaymentFailedIcon));
					binding.secondaryButton.setText(StringIds.cardPaymentFailedDismiss);
				}
				else
				{
					binding.messageText.setGravity(Gravity.START);
					binding.titleText.setText(StringIds.paymentFailedTitle);
					binding.messageText.setText(StringIds.paymentFailedMessage);
					binding.iconView.setVisibility(View.GONE);
					binding.alternateLayout.setVisibility(View.VISIBLE);
					binding.secondaryIconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.paymentFailedIcon));
					binding.secondaryButton.setText(StringIds.paymentFailedDismiss);
				}
				binding.primaryButton.setTextColor(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.primaryButtonTextColor)));
				binding.primaryButton
						.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primaryButtonColor)));
				binding.primaryButton.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.primaryButtonColor));

				binding.secondaryButton
						.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.secondaryStrokeColor)));
			}

			// Hides the secondary button, so only the primary action remains.
			case "timeslot_error" ->
			{
				binding.iconView
						.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.timeslotErrorIcon));
				binding.iconView.setImageTintList(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.errorIconTint)));
				binding.titleText.setText(StringIds.timeslotErrorTitle);
				binding.messageText.setText(StringIds.timeslotErrorMessage);

				binding.primaryButton.setText(StringIds.timeslotErrorConfirm);
				binding.primaryButton.setBackgroundColor(requireContext().getColor(ColorIds.confirmButtonColor));
				binding.secondaryButton.setVisibility(View.GONE);
			}

			case "followup" ->
			{
				binding.iconView
						.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.scheduleIcon));
				binding.iconView.setImageTintList(ColorStateList
						.valueOf(requireContext().getColor(ColorIds.primaryButtonColor)));
				binding.titleText.setText(StringIds.followUpTitle);
				binding.messageText.setText(StringIds.followUpMessage);

				binding.primaryButton.setText(StringIds.followUpConfirm);
				binding.primaryButton.setBackgroundColor(requireContext().getColor(ColorIds.confirmButtonColor));
				binding.secondaryButton.setText(StringIds.followUpDismiss);
			}

			// Both close sources share these texts, but onClick treats them differently.
			case "close_booking_reschedule", "close_booking" ->
			//Exit flow
			{
				binding.titleText.setText(StringIds.closeBookingTitle);
				binding.messageText.setText(StringIds.closeBookingMessage);

				binding.primaryButton.setText(StringIds.closeBookingConfirm);
				binding.secondaryButton.setText(StringIds.closeBookingDismiss);
			}
			case "cancel" ->
			{
				// To check whether we need to display the cancel popover if user tries to cancel the appointment without payment
				if (!getArguments().getBoolean("arg_cancel_appointment_without_payment_alert"))
				{
					String messageText = getString(
							StringIds.cancelPaymentAlertMessage,
							getArguments().getInt("arg_cancel_appointment_payment_alert_time")
					);
					binding.messageText.setText(messageText);
					binding.primaryButton.setVisibility(View.GONE);
					binding.dismissButton.setVisibility(View.VISIBLE);
					binding.iconView.setImageTintList(ColorStateList.valueOf(getContext().getColor(ColorIds.warningColor)));
					binding.secondaryButton.setText(getString(StringIds.closeBookingConfirm));
					binding.secondaryButton.setOnClickListener(this::onCancelAppointmentClick);
					binding.secondaryButton.setStrokeColor(ColorStateList.valueOf(getContext().getColor(ColorIds.cancelStrokeColor)));
					binding.secondaryButton.setTextColor(getContext().getColor(ColorIds.warningColor));
				}
			}
		}

		return binding.getRoot();
	}

	@Override
	public void onDestroyView ()
	{
		super.onDestroyView();
		// Releases the binding so the destroyed view hierarchy is not kept.
		binding = null;
	}

	@Override
	public void onStart ()
	{
		super.onStart();

		Dialog dialog = getDialog();
		// Back presses and outside taps cannot close the dialog, so it closes only through the
		// dismiss calls in this class.
		dialog.setCancelable(false);
		// Makes the window full width and sizes its height to the content.
		dialog.getWindow()
				.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	//endregion

	public interface DialogCallback extends Serializable
	{

		/**
		 * Both methods default to doing nothing, so an implementer overrides only the ones it
		 * needs. Each receives this dialog and the source string.
		 */
		default void onPrimaryAction (Fragment sender, String source)
		{
		}


		default void onSecondaryAction (Fragment sender, String source)
		{
		}

	}
}
