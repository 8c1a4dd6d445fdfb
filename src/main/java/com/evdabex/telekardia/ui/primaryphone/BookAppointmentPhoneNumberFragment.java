/*
 * Collects a phone number for the booking flow, formats it while the user types, and records it on
 * the current appointment request. A number saved earlier in the activity's intent is filled in at
 * once. Otherwise the contact view model loads one, a one-shot observer fills the field, and load
 * errors become offline or generic dialogs. While typing, a key listener and two text-watcher
 * callbacks insert "(", ")" and "-" around the digits, and flags stop each callback's own setText
 * from re-entering it. On next, the digits are validated, given a US prefix, stored back into the
 * intent and passed on with the lock-schedule arguments.
 */
package com.evdabex.telekardia.ui.primaryphone;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.ui.contact.EditContactViewModel;
import com.evdabex.telekardia.ui.healthdetails.IntakeHealthDetailsViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.textfield.TextInputLayout;

import androidx.navigation.Navigation;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class BookAppointmentPhoneNumberFragment extends AppointmentFlowFragment implements View.OnClickListener {

    ScrollView scrollView;
    EditText phoneEditText;
    TextInputLayout phoneInputLayout;
    RelativeLayout snackbarAnchor;
    private EditContactViewModel contactViewModel;
    private IntakeHealthDetailsViewModel healthDetailsViewModel;
    /**
     * Set by the key listener on each key event, and true when the last key was delete. Both
     * text-watcher callbacks then skip reformatting, so the user can erase the inserted
     * punctuation.
     */
    private boolean deleteKeyPressed;
    /**
     * Re-entry guards: each watcher callback calls setText on the same field, which fires the
     * watcher again, and the flag makes that nested call of the same callback return at once.
     */
    private boolean isTextChangeHandling;
    private boolean isAfterChangeHandling;
    /**
     * Holds the digits-only number after a successful validation or a load; onClick checks that it
     * has 10 characters before adding the prefix.
     */
    String phoneNumber;

    private void storeProfilePhoneNumber(String phone) {
        // Written to the activity's intent so that readProfilePhoneNumber can fill the field when
        // this screen is shown again within the same activity.
        getActivity().getIntent().putExtra("arg_profile_phone_number", phone);
    }

    private boolean validatePhoneNumber() {
        String locPhoneNumber = phoneEditText.getText().toString().trim();
        StringBuilder validatedNumber = new StringBuilder();

        if (locPhoneNumber.length() > 0) {
            // Keeps only the characters 0 to 9, so "(555)123-4567" becomes "5551234567" and the
            // formatting characters never reach the length check.
            for (int i = 0; i < locPhoneNumber.length(); i++) {
                if (locPhoneNumber.charAt(i) >= '0' && locPhoneNumber.charAt(i) <= '9') {
                    validatedNumber.append(locPhoneNumber.charAt(i));
                }
            }
            locPhoneNumber = validatedNumber.toString();

            if (AppUtils.isValidPhoneLength10(locPhoneNumber)) {
                // The field is only overwritten on success; a failed check leaves the earlier
                // value and shows an error instead.
                phoneNumber = locPhoneNumber;
                return true;
            } else {
                showInvalidPhoneError();
            }
        } else {
            // Reached when the field is empty or holds only whitespace, since the text was trimmed
            // above.
            showEmptyPhoneError();
        }
        return false;
    }

    private void showEmptyPhoneError() {
        phoneInputLayout.setError(getString(StringResIds.phoneRequiredError));
        AppUtils.showSnackbar(requireActivity(), scrollView, snackbarAnchor, getString(StringResIds.phoneRequiredMessage),0);
    }

    private void showInvalidPhoneError() {
        phoneInputLayout.setError(getString(StringResIds.phoneInvalidError));
        AppUtils.showSnackbar(requireActivity(), scrollView, snackbarAnchor, getString(StringResIds.phoneInvalidMessage),0);
    }

    /**
     * The network load runs only when no number was saved earlier. The progress shown here is
     * dismissed by the phone observer or by handleLoadError.
     */
    private void initPhoneNumber() {
        phoneNumber = readProfilePhoneNumber();
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
            contactViewModel.loadPhone();
        }
    }

    private String readProfilePhoneNumber() {
        // Returns "" rather than null when nothing was stored, so callers only need to test for
        // emptiness; a stored number containing "+" has its country prefix stripped first.
        String stringExtra = getActivity().getIntent().getStringExtra("arg_profile_phone_number");

        if (stringExtra != null) {
            if (stringExtra.contains("+")) {
                stringExtra = AppUtils.stripCountryPrefix(stringExtra);
            }
        } else {
            stringExtra = "";
        }

        return  stringExtra;
    }

    private void handleLoadError(Throwable error) {
        ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        // Only HTTP 400, host lookup failures and timeouts are told apart: 400 and any other error
        // share the generic dialog, while the two network failures show the offline dialog.
        if (error instanceof HttpException && ((HttpException) error).code() == 400) {
            ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(StringResIds.genericErrorTitle), getString(StringResIds.genericErrorMessage), getString(StringResIds.genericErrorAction));
        } else if (error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
            String errorTitle = getString(StringResIds.offlineTitle);
            String errorMessage = getString(StringResIds.offlineMessage);
            ((BaseDialogActivity) getActivity()).showErrorDialog("offline", errorTitle, errorMessage, getString(StringResIds.offlineAction));
        } else {
            ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(StringResIds.genericErrorTitle), getString(StringResIds.genericErrorMessage), getString(StringResIds.genericErrorAction));
        }
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.phoneNumberSubtitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before initPhoneNumber because that method may call loadPhone on it.
        contactViewModel = new ViewModelProvider(this).get(EditContactViewModel.class);
        initPhoneNumber();
        healthDetailsViewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);

        // Non-empty only when a number was found in the intent; in the other case initPhoneNumber
        // started a network load, and the observer below handles its result.
        if (phoneNumber != null && !phoneNumber.isEmpty()){
            String formattedPhoneNumber = AppUtils.formatPhonePartial(AppUtils.stripCountryPrefix(phoneNumber));

            if (!formattedPhoneNumber.trim().isEmpty()) {
                phoneEditText.setText(formattedPhoneNumber);
            }
        } else {
            // LiveData hands a newly added observer its current value, so a phone number that
            // arrived before this line is still delivered.
            contactViewModel.getPhoneNumber().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String phoneNumber) {
                    ((BaseDialogActivity) getActivity()).dismissProgressDialog();
                    BookAppointmentPhoneNumberFragment.this.phoneNumber = phoneNumber;

                    String formattedPhoneNumber = AppUtils.formatPhonePartial(AppUtils.stripCountryPrefix(phoneNumber));
                    if (!formattedPhoneNumber.trim().isEmpty()) {
                        phoneEditText.setText(formattedPhoneNumber);
                    }
                    // stop observing after the first value
                    contactViewModel.getPhoneNumber().removeObservers(getViewLifecycleOwner());
                }
            });
        }
        // Registered in both branches; through handleLoadError it dismisses the progress that
        // initPhoneNumber may have shown.
        contactViewModel.getLoadError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleLoadError(throwable);
            }
        });
        AppUtils.getRelativeDayLabel(WelnoNiaAppointment.getCurrentRequest().getStartDateTime());
        AppUtils.formatIsoTimeLocalized(requireContext(), WelnoNiaAppointment.getCurrentRequest().getStartDateTime());
        ((LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info")).getEstimatedCost();
        AppUtils.CommunicationType.fromId(AppUtils.minimumCount);

        // Returning false lets the key still reach the field; the listener only records whether
        // the key was delete.
        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                deleteKeyPressed = keyCode == KeyEvent.KEYCODE_DEL;
                return false;
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isTextChangeHandling) {
                    return;
                }
                isTextChangeHandling = true;

                if (deleteKeyPressed) {
                    isTextChangeHandling = false;
                    return;
                }

                // charCount is taken before "(" is added, and the cursor then goes to the end.
                // Typing "5" gives "(5". A fourth character, as in "(555", gives "(555)". An
                // eighth, as in "(555)123", gives "(555)123-".
                String enteredPhoneNumber = phoneEditText.getText().toString().trim();
                int charCount = enteredPhoneNumber.length();

                if (!enteredPhoneNumber.startsWith("(")) {
                    enteredPhoneNumber = "(" + enteredPhoneNumber;
                }
                if (charCount == 4) {
                    enteredPhoneNumber = enteredPhoneNumber + ")";
                } else if (charCount == 8) {
                    enteredPhoneNumber = enteredPhoneNumber + "-";
                }
                phoneEditText.setText(enteredPhoneNumber);
                phoneEditText.setSelection(enteredPhoneNumber.length());

                isTextChangeHandling = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the guard, so any non-empty text, including the text from a nested
                // call, clears the error set by validation.
                if (s.length() > 0) {
                    phoneInputLayout.setError(null);
                }

                if (isAfterChangeHandling) {
                    return;
                }
                isAfterChangeHandling = true;

                if (deleteKeyPressed) {
                    isAfterChangeHandling = false;
                    return;
                }

                String enteredPhoneNumber = s.toString().trim();
                // Repairs text where a digit took the place of the punctuation: "(5551" (length 5)
                // becomes "(555)1" and "(555)1234" (length 9) becomes "(555)123-4". Text of any
                // other length is written back unchanged.
                if (enteredPhoneNumber.length() == 5) {
                    if (enteredPhoneNumber.charAt(4) != ')') {
                        enteredPhoneNumber = enteredPhoneNumber.substring(0, 4) + ")" + enteredPhoneNumber.substring(4);
                    }
                } else if (enteredPhoneNumber.length() == 9) {
                    if (enteredPhoneNumber.charAt(8) != '-') {
                        enteredPhoneNumber = enteredPhoneNumber.substring(0, 8) + "-" + enteredPhoneNumber.substring(8);
                    }
                }
                phoneEditText.setText(enteredPhoneNumber);

                isAfterChangeHandling = false;
            }
        });

        AppUtils.disableTextSelection(phoneEditText);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.backButton) {
            submitScheduleLock(view);
        }
        // Only a validated number continues, and the lock-schedule info received in the arguments
        // is forwarded unchanged to the next destination.
        if (view.getId() == ViewIds.nextButton) {
            if (validatePhoneNumber()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock_schedule_info", (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info"));

                // A 10-digit number gets the US prefix before it is saved, so the intent and the
                // appointment request hold the prefixed form. readProfilePhoneNumber strips it
                // again on a later visit if it contains "+".
                if (phoneNumber.length() == 10){
                    phoneNumber = AppUtils.addUsPrefix(phoneNumber);
                    storeProfilePhoneNumber(phoneNumber);
                    WelnoNiaAppointment.getCurrentRequest().setPhone(phoneNumber);
                }
                Navigation.findNavController(view).navigate(ViewIds.actionPhoneNumberNext, bundle);
            }
        }
        if (view.getId() == ViewIds.closeButton) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
        }
    }

    private void submitScheduleLock(View view){
        final View theView = view;
        LockedScheduleInfo lockedScheduleInfo = (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info");
        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
        // Sends the lock id from the arguments. Whatever result arrives, the observer dismisses
        // the progress, resets the two shared AppUtils fields and navigates up.
        healthDetailsViewModel.lockSchedule(lockedScheduleInfo.getLockId());
        healthDetailsViewModel.getResultData().observe(getViewLifecycleOwner(), new Observer<TeleKardiaApiDefaultResultInfo>() {
            @Override
            public void onChanged(TeleKardiaApiDefaultResultInfo resultInfo) {
                ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
                AppUtils.isPendingSync = false;
                AppUtils.emptyText = "";
                Navigation.findNavController(theView).navigateUp();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(LayoutIds.fragmentBookAppointmentPhoneNumber, container, false);
        // Views are bound here so that the fields exist before onActivityCreated attaches
        // listeners and fills in the number.
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        TextView subtitle = view.findViewById(ViewIds.toolbarTitle);
        scrollView = view.findViewById(ViewIds.scrollView);
        phoneEditText = view.findViewById(ViewIds.phoneEditText);
        phoneInputLayout = view.findViewById(ViewIds.phoneInputLayout);
        snackbarAnchor = view.findViewById(ViewIds.snackbarAnchor);

        subtitle.setText(StringResIds.phoneNumberTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity)getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_REVIEW_INFORMATION_SCREEN_VIEWED.toString(), null);
    }

    @Override
    public int getCurrentStep() {
        // Reports step 7 in the instant-analysis flow and 8 otherwise.
        return isInstantAnalysis() ? 7 : 8;
    }
}
