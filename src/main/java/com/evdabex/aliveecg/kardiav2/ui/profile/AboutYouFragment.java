/*
 * Runs the screen where the user edits their own profile: name, date of birth, height, gender,
 * race and, for some accounts, a mailing address. onCreate loads the stored UserProfile and reads
 * the starting values from the host activity's intent extras, and onCreateView then builds the
 * fields from those values, so onCreate must run first. Edits are kept in fields such as dob,
 * height, gender and race until saveProfile compares them with the profile, writes back what
 * changed, may start a sync and leaves the screen. The address goes through the activity-scoped
 * AboutYouViewModel: AddressEntryDialog writes into it, and this fragment observes it.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.util2.ClickListener;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog2.NumberPickerDialog;
import app.ecg.manager.TelekardiaManager;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.EcgContract;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.viewmodel.AboutYouViewModel;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;
import com.google.android.material.textfield.TextInputEditText;

import logging.Logger2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AboutYouFragment extends Fragment implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, NumberPickerDialog.NumberPickerListener {


    // input fields
    TextView emailView;
    TextInputEditText firstNameInput;
    TextInputEditText lastNameInput;
    TextView dobView;
    TextView heightView;
    Spinner genderSpinner;
    TextView addressLabel;
    RelativeLayout addressRow;
    TextView addressView;
    TextView firstNameError;
    TextView lastNameError;
    Spinner raceSpinner;


    private String firstName;
    /**
     * Starts empty and is only filled when a date is confirmed in the date picker; saveProfile
     * copies dob into the profile only while this is non-empty.
     */
    private String relativeAge = "";
    private String lastName;
    private String email;

    // this is milliseconds since Java Epoch
    private long dob;

    // this is in CM
    private float height;

    /**
     * Spinner position 0 maps to 1 and position 1 maps to 0; see setupGenderSpinner and
     * onItemSelected.
     */
    private int gender;


    private UserProfile.MailingAddress mailingAddress;
    /**
     * The profile that saveProfile writes into, filled by load2 in onCreate; showMailingAddress
     * also stores the fetched address here.
     */
    private final UserProfile profile = new UserProfile();

    /**
     * Taken from the activity scope, so AddressEntryDialog gets the same instance and its address
     * reaches this fragment's observer.
     */
    private AboutYouViewModel viewModel;

    private String race;
    private View contentView;
    /**
     * Picking an item writes its text into race, which saveProfile later compares with
     * profile.race.
     */
    private void setupRaceSpinner() {
        AppUtils.setupSpinner(requireContext(), raceSpinner, race, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                race = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupGenderSpinner() {
        // The order of these entries defines the gender mapping, so it must stay in step with the
        // switch in onItemSelected.
        String[] genders = new String[] { getString(StringResources.genderMale), getString(StringResources.genderFemale),};

        ArrayAdapter<String> genderAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(this);

        // Any stored value other than 1, including 0, selects the second entry.
        if (gender == 1) {
            genderSpinner.setSelection(0);
        } else {
            genderSpinner.setSelection(1);
        }
    }

    /**
     * Opens the height picker in the mode for the current unit setting and pre-fills it by parsing
     * the height label's current text.
     */
    private void showHeightDialog() {

        Bundle args = new Bundle();
        NumberPickerDialog heightPicker;
        String unitSymbol = getString(StringResources.heightUnitImperial);
        if (AppPreferencesActivity.isMetricUnits()) {
            unitSymbol = getString(StringResources.heightUnitMetric);
            heightPicker = new NumberPickerDialog(NumberPickerDialog.ItemType.HEIGHT, 1);
        } else {
            heightPicker = new NumberPickerDialog(NumberPickerDialog.ItemType.HEIGHT, 2);
        }

        args.putString("title", getString(StringResources.heightDialogTitle));
        args.putString("unit", unitSymbol);
        heightPicker.setArguments(args);

        heightPicker.setSpinnerDataListener(this);
        // The picker is shown before its values are pre-filled, so the setters below run on a
        // dialog that is already showing.
        heightPicker.show(getParentFragmentManager(), "Height dialog");

        try {
            List<String> heightParts = null;
            if (AppPreferencesActivity.isMetricUnits()) {
                // An empty label falls back to the formatted default height, so parsing always has
                // text to work on.
                String hText = heightView.getText() != null && !heightView.getText().toString().isEmpty() ? heightView.getText().toString().trim() : AppUtils.formatHeight(getActivity(), EcgContract.DEFAULT_HEIGHT);
                heightParts = Arrays.asList(hText.split(" "));
                if (!heightParts.isEmpty()) {
                    // Metric text takes the number before the first space; for example, "170 cm"
                    // gives 170.
                    heightPicker.setLeftValue(Integer.parseInt(heightParts.get(0).trim()));
                }
            } else {
                String hText = heightView.getText() != null && !heightView.getText().toString().isEmpty() ? heightView.getText().toString().trim() : AppUtils.formatHeight(getActivity(), EcgContract.DEFAULT_HEIGHT);
                if (!hText.isEmpty()) {
                    // Imperial text is split on the apostrophe; for example, 5' 9" gives a left
                    // value of 5, and dropping the trailing inch mark from 9" gives a right value
                    // of 9.
                    heightParts = Arrays.asList(hText.split("'"));
                    if (!heightParts.isEmpty() && heightParts.size() > 1) {
                        heightPicker.setLeftValue(Integer.parseInt(heightParts.get(0).trim()));
                        hText = heightParts.get(1).trim();
                        heightPicker.setRightValue(Integer.parseInt(hText.substring(0, hText.length() - 1)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContentDialog(){
        AppUtils.showTooltip(requireContext(), contentView, this);
    }


    /**
     * Show/hide invalid fields error views based on field validation status
     * @param view   EditText
     * @param error  TextView
     * @param invalid  boolean flag indicating if field is not valid
     */
    private void setFieldValid(EditText view, TextView error, boolean invalid) {
        if (invalid) {
            error.setVisibility(View.VISIBLE);
            view.setBackgroundResource(DrawableResources.fieldBackgroundError);
        } else {
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
            // shift when the error toggles.
            error.setVisibility(View.INVISIBLE);
            view.setBackgroundResource(DrawableResources.fieldBackgroundNormal);
        }
    }

    /**
     * Called by the viewModel when the Address is fetched
     * @param address Address for this account, or null while it is still loading
     */
    private void showMailingAddress(UserProfile.MailingAddress address) {
        // The observer may deliver null before the address has loaded, and it fires again when the
        // address arrives.
        if (address == null) {
            Logger2.logDebug("Still waiting on User Address");
            return;
        }
        // saveProfile never compares the address, so storing it here does not by itself mark the
        // profile as changed.
        profile.mailingAddress = address;

        String addr = address.getFormattedAddress();
        if (AppUtils.isBlank(addr)) {
            addressView.setText(StringResources.addressNotSet);
        } else {
            addressView.setText(addr);
        }
    }

    /**
     * Called by the viewModel when the plan is fetched.
     * Decides whether the Address field is shown.
     */
    private void updateAddressVisibility(PlanStatus planStatus) {

        if (planStatus == null) {
            Logger2.logDebug("Still waiting on plan status");
            return;
        }

        // The plan status is used only as a non-null gate; visibility comes from a freshly loaded
        // UserProfile's tier together with the address feature flag.
        boolean showAddress = UserProfile.load().isPremiumTier() &&
                AppUtils.isAddressEnabled();
        // need to adjust visibility of the Address field
        if (showAddress) {
            // read address from profile
            viewModel.setMailingAddress(profile.mailingAddress);

            addressRow.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // The dialog is prefilled with the names currently typed, even if they have
                    // not been saved yet.
                    AddressEntryDialog dialog = new AddressEntryDialog();
                    Bundle args = new Bundle();
                    args.putString("firstname", firstNameInput.getText().toString());
                    args.putString("lastname", lastNameInput.getText().toString());
                    dialog.setArguments(args);
                    dialog.show(getChildFragmentManager(), "address entry");
                }
            });
            addressRow.setVisibility(View.VISIBLE);
        } else {
            // hide address
            addressLabel.setVisibility(View.GONE);
            addressRow.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are always checked, with no early return, so both error views update in one
     * pass. Only empty text fails, so whitespace-only names pass.
     */
    private boolean validateNames() {
        boolean result = true;
        // validate first name
        if (firstNameInput.length() == 0) {
            setFieldValid(firstNameInput, firstNameError, true);
            result = false;
        } else {
            firstNameInput.setError(null);
            setFieldValid(firstNameInput, firstNameError, false);
        }
        // validate last name
        if (lastNameInput.length() == 0) {
            setFieldValid(lastNameInput, lastNameError, true);
            result = false;
        } else {
            lastNameInput.setError(null);
            setFieldValid(lastNameInput, lastNameError, false);
        }

        return result;
    }

    /**
     * Runs only when validateNames passes; otherwise the user stays on the screen with the error
     * views showing.
     */
    private void saveProfile() {
        boolean profileChanged = false;
        boolean sendTypeChangedEvent = false;

        if (validateNames()) {
            // A userType of -1 is replaced with 1, and that alone counts as a change.
            if (profile.userType == -1) {
                profile.userType = 1;
                profileChanged = true;
            }
            // The date picked through onDatePicked sets relativeAge, so only a date confirmed
            // there, or after it, is copied.
            if ((profile.dob != dob) && AppUtils.isNotEmpty(relativeAge)) {
                profile.dob = dob;
                profileChanged = true;
            }

            // Only a first-name change raises sendTypeChangedEvent.
            if (!AppUtils.stringsEqual(firstNameInput.getText().toString(), profile.firstName)) {
                profile.firstName = firstNameInput.getText().toString();
                profileChanged = true;
                sendTypeChangedEvent = true;
            }

            if (!AppUtils.stringsEqual(lastNameInput.getText().toString(), profile.lastName)) {
                profile.lastName = lastNameInput.getText().toString();
                profileChanged = true;
            }

            // The stored height is truncated before comparing; for example, a stored 170.6 against
            // an edited 170.0 counts as equal, while an edited 170.6 against a stored 170.6
            // compares 170.6 with 170 and counts as a change.
            if (height != (int) profile.height) {
                profile.height = height;
                profileChanged = true;
            }

            if (profile.gender != gender) {
                profile.gender = gender;
                profileChanged = true;
            }
            if (!AppUtils.stringsEqual(race, profile.race)) {
                profile.race = race;
                profileChanged = true;
            }

            if (profileChanged) {

                // markDirty runs only when at least one field changed.
                profile.markDirty();

                if (sendTypeChangedEvent) {
                    // send "user type" changed event
                    LocalBroadcastManager.getInstance(requireActivity())
                            .sendBroadcast(new Intent("type_changed"));
                }

                // A sync is started only when an account is found.
                if (AccountHelper.findAccount(AliveECGApp.getAppContext()) != null) {
                    SyncManager.getInstance().startSync();
                }
            }

            // The disconnect runs on every save that passes validation, whether or not anything
            // changed.
            TelekardiaManager manager = new TelekardiaManager();
            manager.disconnect();

            requireActivity().onBackPressed();
        }
    }

    private void setupDobField() {

        // Without a date, the label keeps whatever text the layout gives it.
        if (dob != Long.MIN_VALUE) {
            String d = AppUtils.formatDate(dob);
            String formattedAge = AppUtils.relativeAge(System.currentTimeMillis(), dob);
            if (d != null) {
                if (formattedAge != null) {
                    d += " (" + formattedAge + ")";
                }
                dobView.setText(d);
            }
        }


        dobView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // show date picker
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                if (dob > Long.MIN_VALUE) {
                    c.setTimeInMillis(dob);
                } else {
                    c.setTimeInMillis(System.currentTimeMillis());
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 60);
                }

                DatePickerDialog datePicker =
                        new DatePickerDialog(getContext(), ThemeStyleIds.datePickerTheme, null,
                                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
                            @Override
                            public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
                                super.onDateChanged(dp, newYear, newMonth, newDay);

                                setTitle(AppUtils.formatDateTitle(getContext(), newYear, newMonth, newDay));
                            }
                        };


                datePicker.setCancelable(true);
                datePicker.setCanceledOnTouchOutside(true);

                // The dialog gets a null date listener, and these buttons replace the defaults, so
                // OK goes through onDatePicked.
                final DatePicker picker = datePicker.getDatePicker();
                datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.ok),
                        (dialog, which) -> onDatePicked(picker, dialog, which));
                datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.cancel),
                        (dialog, which) -> onPickerCancelled(dialog, which));

                // Capping the picker at now stops future birth dates from being chosen.
                picker.setMaxDate(System.currentTimeMillis());

                datePicker.setTitle(AppUtils.formatDateTitle(getContext(), c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
                datePicker.show();
            }


            private void onDatePicked(DatePicker picker, DialogInterface dialog, int which) {
                long dobChosen = AppUtils.dateToMillis(picker.getYear(), picker.getMonth(),
                        picker.getDayOfMonth());
                // The cutoff is now minus 18 years; for example, if today is 10 June of year Y,
                // any date after 10 June of Y-18 brings up the warning.
                Calendar ageCutoffDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                ageCutoffDate.set(Calendar.YEAR, ageCutoffDate.get(Calendar.YEAR) - 18);
                long cutoffTimeInMillis = ageCutoffDate.getTimeInMillis();
                // The chosen date is stored before the age check, and neither warning button
                // undoes it, so an under-18 date is kept.
                dob = dobChosen;
                if (dob > cutoffTimeInMillis) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(StringResources.ageWarningTitle)
                            .setMessage(StringResources.ageWarningMessage)
                            .setPositiveButton(StringResources.ageWarningConfirm, null)
                            .setNegativeButton(StringResources.ageWarningDetails, (d, w) -> showInfoToast(d, w))
                            .create()
                            .show();
                }

                {
                    if (dob != Long.MIN_VALUE) {
                        String d = AppUtils.formatDate(dob);
                        // Setting relativeAge here is what lets saveProfile copy this dob; the
                        // label is updated only when both the age and the formatted date exist.
                        relativeAge = AppUtils.relativeAge(System.currentTimeMillis(), dob);
                        if (AppUtils.isNotEmpty(relativeAge) && d != null) {

                            if (relativeAge != null) {
                                d += " (" + relativeAge + ")";
                            }
                            dobView.setText(d);
                        }
                    }
                }
            }

            private void showInfoToast(DialogInterface dialog, int which) {
                AppUtils.showToast(getContext(), getResources().getString(StringResources.ageWarningToast));
            }

            private void onPickerCancelled(DialogInterface dialog, int which) {
                Logger2.logDebug("Picker Cancel");
                // do nothing on cancel
            }
        });


    }

    private void setupHeightField() {
        // A height of zero or less clears the label, so showHeightDialog falls back to the default
        // height.
        if (height > 0) {
            heightView.setText(AppUtils.formatHeight(getContext(), (int) height));
        } else {
            heightView.setText(null);
        }
        heightView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showHeightDialog();
            }
        });
    }

    // height formatted per units
    private void parseHeight(String heightString) {
        try {
            int convertedHeight;

            if (AppPreferencesActivity.isMetricUnits()) {
                convertedHeight = Integer.parseInt(heightString);
            } else {
                String[] heightParts = heightString.split("\\.");
                float heightInInches;
                if (heightParts.length > 1) {
                    int feet = Integer.parseInt(heightParts[0]);
                    int inches = Integer.parseInt(heightParts[1]);
                    heightInInches = 12 * feet + inches;
                } else {
                    // feet given as a decimal number
                    heightInInches = Float.parseFloat(heightString) * 12;
                }
                convertedHeight = (int) (heightInInches * 2.54f);
            }
            if (convertedHeight > 0) {
                heightView.setText(AppUtils.formatHeight(getContext(), convertedHeight));
                height = convertedHeight;
            }
        } catch (Exception e) {
            Logger2.logError(e, "Exception in parsing height"); // swallow it
        }
    }


    /**
     * Save the profile if validation is successful
     */
    public void save() {
        saveProfile();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the stored profile before the screen compares edits against it.
        profile.load2();

        // Without extras, every edit field keeps its Java default, so dob is 0 rather than
        // Long.MIN_VALUE.
        Bundle extras = getActivity().getIntent()
                .getExtras();
        if (extras != null) {
            email      = extras.getString("email");
            firstName  = extras.getString("firstname");
            lastName   = extras.getString("lastname");
            dob        = extras.getLong("dob");
            height     = extras.getFloat("height");
            gender     = extras.getInt("gender");
            race       = extras.getString("race");

            mailingAddress = extras.getParcelable("address");
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutIds.fragmentAboutYou, container, false);

        // init view fields
        emailView = root.findViewById(ResourceIds.emailText);
        firstNameInput = root.findViewById(ResourceIds.firstNameInput);
        lastNameInput = root.findViewById(ResourceIds.lastNameInput);
        dobView = root.findViewById(ResourceIds.dobText);
        heightView = root.findViewById(ResourceIds.heightText);
        genderSpinner = root.findViewById(ResourceIds.genderSpinner);
        addressLabel = root.findViewById(ResourceIds.addressLabel);
        addressRow = root.findViewById(ResourceIds.addressRow);
        addressView = root.findViewById(ResourceIds.addressText);
        firstNameError = root.findViewById(ResourceIds.firstNameError);
        lastNameError = root.findViewById(ResourceIds.lastNameError);
        raceSpinner = root.findViewById(ResourceIds.raceSpinner);
        contentView = root.findViewById(ResourceIds.contentView);

        root.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                save();
            }
        });

        root.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                goBack();
            }
        });

        root.findViewById(ResourceIds.contentButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showContentDialog();
            }
        });

        // Activity scope, so it is shared with AddressEntryDialog.
        viewModel = new ViewModelProvider(requireActivity()).get(AboutYouViewModel.class);

        // set field values
        emailView.setText(email);
        firstNameInput.setText(firstName);
        lastNameInput.setText(lastName);
        setupDobField();
        setupHeightField();
        setupGenderSpinner();
        setupRaceSpinner();

        // use the current plan to determine if we should show the Mailing address field
        viewModel.setPlanStatus(profile.getPlanStatus());
        viewModel.getPlanStatus().observe(getViewLifecycleOwner(), this::updateAddressVisibility);
        viewModel.getMailingAddress().observe(getViewLifecycleOwner(), this::showMailingAddress);

        return root;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // An all-zero date clears the date back to unset.
        if (year == 0 && month == 0 && day == 0) {
            dobView.setText("");
            dob = Long.MIN_VALUE;
        } else {
            // This path does not set relativeAge, so saveProfile copies this date only if
            // relativeAge was already set by the picker.
            Calendar cal = AppUtils.newCalendar();
            cal.set(year, month, day);
            dob = cal.getTimeInMillis();
            String d = AppUtils.formatDate(dob);
            String formattedAge = AppUtils.relativeAge(System.currentTimeMillis(), dob);
            if (d != null) {
                if (formattedAge != null) {
                    d += " (" + formattedAge + ")";
                }
                dobView.setText(d);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        genderSpinner.setSelection(position);
        // Positions other than 0 and 1 leave gender unchanged.
        switch (position) {
            case 0:
                gender = 1;
                break;
            case 1:
                gender = 0;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onValueSelected(String value, NumberPickerDialog.ItemType type) {
        // Only HEIGHT values are handled; other item types are ignored.
        if (type == NumberPickerDialog.ItemType.HEIGHT) {
            parseHeight(value);
        }
    }

    public void goBack() {
        requireActivity().onBackPressed();
    }

    /**
     * Address dialog that hands the entered address to the shared AboutYouViewModel instead of to
     * a listener.
     */
    public static class AddressEntryDialog extends MailingAddressDialogFragment {

        private AboutYouViewModel viewModel;
        @Override
        protected void notifyListenerAndDismiss () {
            // A null address is logged and ignored; the dialog is dismissed either way through the
            // super call.
            UserProfile.MailingAddress mailingAddressAdded = getAddress();
            if (mailingAddressAdded != null) {
                viewModel.setMailingAddress(mailingAddressAdded);
            } else {
                Logger2.logDebug("Mailing Address not entered. Ignoring");
            }
            super.notifyListenerAndDismiss();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view model is fetched here, so it exists before notifyListenerAndDismiss can
            // run.
            viewModel = new ViewModelProvider(requireActivity()).get(AboutYouViewModel.class);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
