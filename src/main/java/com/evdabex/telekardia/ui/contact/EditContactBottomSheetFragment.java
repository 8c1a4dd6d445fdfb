/*
 * Lets the user view and change the contact phone number inside the booking flow. Once the
 * activity is created, it gets EditContactViewModel, requests the current number, and observes the
 * view model's number, load-error and API-error streams. The arriving number is shown with its
 * country prefix stripped and partially formatted. While the user types, two TextWatcher callbacks
 * insert the parenthesis and dash unless the last key was backspace, and guard flags stop their
 * own setText calls from formatting again. On save, onClick keeps only the digits, requires ten,
 * passes them through AppUtils.addUsPrefix, and hands the result to the view model. A successful
 * save updates AppointmentManager, the activity intent and the previous back-stack entry, then
 * moves to the next step. The host BaseDialogActivity shows a progress message around each load
 * and save.
 */
package com.evdabex.telekardia.ui.contact;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import logging.Logger2;

import androidx.navigation.Navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.textfield.TextInputLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class EditContactBottomSheetFragment extends AppointmentFlowFragment implements View.OnClickListener {
    TextInputLayout phoneInputLayout;
    EditText phoneEditText;
    Button saveButton;
    /**
     * Holds the number exactly as the view model delivered it, before prefix stripping and
     * formatting.
     */
    String savedPhone;
    View rootView;

    /**
     * Re-entry guards: afterTextChanged checks this flag and onTextChanged checks the next one.
     * Each callback sets its flag before calling setText, so nested callbacks on that flag skip
     * formatting.
     */
    private boolean isFormattingBeforeTextChanged;
    private boolean isFormattingAfterTextChanged;
    /**
     * Set by the key listener on every key event; true only when the latest key was KEYCODE_DEL.
     */
    private boolean isBackspacePressed;
    private EditContactViewModel viewModel;

    private void setPhoneResult(String phone) {
        // getActivity is used without a null check, so this must run while attached. The number is
        // stored on the host activity's intent for other screens in that activity.
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        intent.putExtra("arg_profile_phone_number", phone);
    }

    private void showPhoneError() {
        String newPhoneString = phoneEditText.getText().toString().trim();
        // Only empty and non-empty input are told apart; any non-empty text that failed the
        // ten-digit check gets the invalid message.
        if (newPhoneString.length() == 0) {
            phoneInputLayout.setError(getString(StringResIds.phoneEmptyError));
        } else {
            phoneInputLayout.setError(getString(StringResIds.phoneInvalidError));
        }

    }

    /**
     * The progress dialog shown here is dismissed by the phone-number observer, or through
     * handleSaveError by the load-error observer.
     */
    private void loadCurrentPhone() {
        Logger2.forTag("EDIT_CONTACT").log("EditContact - update ph.num");
        ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
        viewModel.loadPhone();
    }

    private void handleSaveError(Throwable throwable) {
        ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        // 0 marks a non-HTTP failure, so only an HttpException can reach the 400 branch.
        int statusCode = 0;
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            statusCode = exception.code();
        }
        // A 400 status takes precedence over the network-failure checks below.
        if (statusCode == 400) {
            Toast.makeText(requireContext(), "Incorrect password", Toast.LENGTH_LONG).show();
        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            ((BaseDialogActivity) getActivity()).showErrorDialog("offline", getString(StringResIds.offlineErrorTitle), getString(StringResIds.offlineErrorMessage), getString(StringResIds.offlineErrorButton));
        } else {
            ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(StringResIds.exceptionErrorTitle), getString(StringResIds.exceptionErrorMessage), getString(StringResIds.exceptionErrorButton));
        }
    }

    private void initViews(View root) {
        Logger2.forTag("EDIT_CONTACT").log("InitView - EditContact");
        saveButton = root.findViewById(ViewIds.saveButtonId);
        phoneInputLayout = root.findViewById(ViewIds.phoneInputLayoutId);
        phoneEditText = root.findViewById(ViewIds.phoneEditTextId);
        // Only the save button gets this fragment as its click listener here.
        saveButton.setOnClickListener(this);
        rootView = root;
    }

    private void showSaveResult(boolean savedSuccess) {
        // Only failure produces feedback here; on success the caller navigates away.
        if (!savedSuccess) {
            // The snackbar is anchored on the parent fragment's root view, so this needs a parent
            // fragment that has a view.
            AppUtils.showSnackbar(requireActivity(), getParentFragment().getView().getRootView(), null, getString(StringResIds.phoneSaveFailedMessage), 0);
        }
    }

    private void savePhone(View view, final String phone) {
        Logger2.forTag("EDIT_CONTACT").log("EditContact - update ph.num");
        ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
        // Results arrive through postValue on the main thread, so the observer attached below is
        // in place before they are delivered.
        viewModel.savePhone(phone);
        // The observer runs on success and failure alike. After a failure only the snackbar is
        // shown.
        viewModel.getSavingState().removeObservers(getViewLifecycleOwner());
        // observe hands the latest stored value to this observer once the owner is active, and
        // then each newly posted value.
        viewModel.getSavingState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean savingSuccess) {
                ((BaseDialogActivity) getActivity()).dismissProgressDialog();
                showSaveResult(savingSuccess);
                if (savingSuccess) {
                    // The cache keeps the number with its prefix, while the activity intent gets
                    // it stripped.
                    AppointmentManager.getInstance().setPhoneNumber(phone);
                    setPhoneResult(AppUtils.stripCountryPrefix(phone));
                    // Tells the previous screen which section was edited through its
                    // SavedStateHandle, so a previous back-stack entry must exist.
                    Navigation.findNavController(view).getPreviousBackStackEntry().getSavedStateHandle()
                            .set("arg_edit_type_saved", TelekardiaEnums.BookingSection.CONTACT_NUMBER);
                    // Sets the shared static flag before navigating; nothing here resets it.
                    AppUtils.isCompactMode = true;
                    navigateToNextStep(primaryButton);
                }
            }
        });
    }

    @Override
    public int getCurrentStep() {
        // Always step 2 of the flow.
        return 2;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.editContactSubtitle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained here, after the view exists, so the observers below can use
        // getViewLifecycleOwner.
        viewModel = new ViewModelProvider(this).get(EditContactViewModel.class);
        // The load starts before the phone observer is attached, but its value still arrives
        // through postValue. onResume calls loadCurrentPhone again, so the first display loads
        // twice.
        loadCurrentPhone();
        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                isBackspacePressed = keyCode == KeyEvent.KEYCODE_DEL;
                // Returning false lets the key event still reach the EditText.
                return false;
            }
        });
        // Formats the input as (XXX)XXX-XXXX while the user types, except after a backspace
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isFormattingAfterTextChanged) {
                    isFormattingAfterTextChanged = true;
                    if (!isBackspacePressed) {
                        String output = phoneEditText.getText().toString().trim();
                        // This counts all characters, including parentheses. For example, "(555"
                        // gives 4 and becomes "(555)", and "(555)123" gives 8 and becomes
                        // "(555)123-".
                        int nbDigits = output.length();
                        // Only adds the parenthesis when missing; for example, a first typed "5"
                        // becomes "(5".
                        if (!output.startsWith("(")) {
                            output = "(" + output;
                        }
                        if (nbDigits == 4) {
                            output = output + ")";
                        } else if (nbDigits == 8) {
                            output = output + "-";
                        }
                        // setText fires this watcher again, and the flag set above makes the
                        // nested onTextChanged return without formatting.
                        phoneEditText.setText(output);
                        // Keeps the cursor at the end after the text is replaced.
                        phoneEditText.setSelection(output.length());
                    }
                    isFormattingAfterTextChanged = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text clears a shown error; emptying the field leaves the error as
                // it was.
                if (s.length() > 0) {
                    phoneInputLayout.setError(null);
                }
                if (!isFormattingBeforeTextChanged) {
                    isFormattingBeforeTextChanged = true;
                    if (!isBackspacePressed) {
                        String output = s.toString().trim();
                        // Catches five characters without the closing parenthesis, e.g. "(5551"
                        // becomes "(555)1".
                        if (output.length() == 5) {
                            if (output.charAt(4) != ')') {
                                output = output.substring(0, 4) + ")" + output.substring(4);
                            }
                        } else if (output.length() == 9) {
                            if (output.charAt(8) != '-') {
                                output = output.substring(0, 8) + "-" + output.substring(8);

                            }
                        }
                        // setText is called even when the output is unchanged.
                        phoneEditText.setText(output);
                        phoneEditText.setSelection(output.length());
                    }
                    isFormattingBeforeTextChanged = false;
                }
            }
        });


        AppUtils.disableTextSelection(phoneEditText);
        // Save and load failures share handleSaveError, so both dismiss the progress dialog and
        // show the same error dialogs.
        viewModel.getApiError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleSaveError(throwable);
            }
        });

        viewModel.getLoadError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleSaveError(throwable);
            }
        });

        viewModel.getPhoneNumber().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String phone) {
                ((BaseDialogActivity) getActivity()).dismissProgressDialog();
                // savedPhone keeps the raw value. The field receives the stripped, formatted text,
                // and that setText also runs the TextWatchers above.
                savedPhone = phone;
                phone = AppUtils.stripCountryPrefix(phone);
                phone = AppUtils.formatPhonePartial(phone);
                phoneEditText.setText(phone);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int closeButtonId = ViewIds.closeButtonId;
        int saveButtonId = ViewIds.saveButtonId;
        // Only the save and close ids are handled here; every click is also passed to
        // super.onClick afterwards.
        if (v.getId() == saveButtonId) {
            String newPhoneString = phoneEditText.getText().toString().trim();
            StringBuilder b = new StringBuilder();
            if (newPhoneString.length() > 0) {
                // Keeps only the characters '0' to '9', so "(555)123-4567" becomes "5551234567".
                for (int i = 0; i < newPhoneString.length(); i++) {
                    if (newPhoneString.charAt(i) >= '0' && newPhoneString.charAt(i) <= '9') {
                        b.append(newPhoneString.charAt(i));
                    }
                }
                String newPhone = b.toString();
                if (AppUtils.isValidPhoneLength10(newPhone)) {
                    Logger2.forTag("EDIT_CONTACT").log("EditContact - valid%s", newPhone);
                    // The tapped view is passed along so savePhone can find the NavController
                    // after a successful save.
                    savePhone(v, AppUtils.addUsPrefix(newPhone));
                } else {
                    showPhoneError();
                }
            } else {
                showPhoneError();
            }
        } else if (v.getId() == closeButtonId) {
            Navigation.findNavController(v).navigateUp();
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.layoutEditContact, container, false);
        // Runs before onActivityCreated, which needs phoneEditText to attach its listeners.
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so the field is refreshed from the cache or server whenever the
        // screen returns.
        loadCurrentPhone();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
