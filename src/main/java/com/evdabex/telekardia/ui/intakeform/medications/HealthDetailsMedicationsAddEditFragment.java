/*
 * Shows a form for adding one medication entry, or for editing or deleting an existing one, in the
 * shared list held by HealthDetailsMedicationIntake. onViewCreated binds the views and reads the
 * add/edit flag. onActivityCreated then attaches the view model, text watchers and dropdown
 * adapters, and in edit mode fills the fields from the entry at the passed index. Typing a name
 * asks the view model for matching drug names, and its LiveData result refreshes the name
 * suggestions. On add or update, saveMedicationInfo validates the dose and builds a new entry,
 * which onClick appends or writes back before navigating up.
 */
package com.evdabex.telekardia.ui.intakeform.medications;

import com.evdabex.telecommunication.ColorIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.HealthDetailsMedicationIntake;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationInfo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.navigation.Navigation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// A fragment allowing user to add or edit medication info
public class HealthDetailsMedicationsAddEditFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onActivityCreated, so it is null before then; the watchers and saveMedicationInfo
     * both depend on it being set.
     */
    private HealthDetailsMedicatonsAddEditViewModel viewModel;

    TextView titleText;
    AutoCompleteTextView nameInput;
    TextInputLayout nameInputLayout;
    EditText doseInput;
    TextInputLayout doseInputLayout;
    AutoCompleteTextView frequencyInput;
    AutoCompleteTextView unitInput;
    View unitContainer;
    View frequencyContainer;

    MaterialButton addButton;
    MaterialButton deleteButton;
    MaterialButton updateButton;

    // passed flag
    boolean isAddMode;

    /**
     * Display texts in the order of the shared unit and frequency lists; on save the chosen text
     * is mapped back to an id.
     */
    private ArrayList<String> frequencyOptions;
    private ArrayList<String> unitOptions;
    /**
     * Latest lookup suggestions, replaced on each result and never null once a result has arrived.
     */
    private ArrayList<String> drugNames;

    /**
     * In edit mode this is the entry being edited; after a successful save it is the newly built
     * entry that onClick stores.
     */
    private WelnoNiaMedicationInfo medicationInfo;

    /**
     * Position in the shared medication list of the entry being edited; it is read only in edit
     * mode and used by update and delete.
     */
    private int editIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.medications_add_edit_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners(view);
        // Views bound here are used by onActivityCreated, which runs after this method.
        bindViews(view);
    }

    private void bindClickListeners(View view) {
        ImageView back = view.findViewById(ViewIds.back);

        back.setOnClickListener(this);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(ViewIds.title);
        nameInput = view.findViewById(ViewIds.name_input);
        nameInputLayout = view.findViewById(ViewIds.name_input_layout);
        doseInput = view.findViewById(ViewIds.dose_input);
        doseInputLayout = view.findViewById(ViewIds.dose_input_layout);
        unitInput = view.findViewById(ViewIds.unit_input);
        frequencyInput = view.findViewById(ViewIds.frequency_input);
        unitContainer = view.findViewById(ViewIds.unit_container);
        frequencyContainer = view.findViewById(ViewIds.frequency_container);

        addButton = view.findViewById(ViewIds.addButton);
        updateButton = view.findViewById(ViewIds.updateButton);
        deleteButton = view.findViewById(ViewIds.deleteButton);

        addButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The add title is set first and is replaced in onActivityCreated when editing.
        titleText.setText(getString(StringResIds.add_medication_title));

        // Arguments are required here; true under this key selects add mode, and false (also the
        // default when the key is absent) selects edit mode.
        isAddMode = (getArguments().getBoolean("arg_add_edit_medication_title"));

        // In add mode the Add button starts disabled until a name is typed; Update is not styled
        // here because it is only shown in edit mode.
        if (isAddMode)
            styleButton(false, addButton);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the drug lookup thread and its results last as long as this
        // fragment's view model.
        viewModel = new ViewModelProvider(this).get(HealthDetailsMedicatonsAddEditViewModel.class);

        // Added before the edit-mode setText below, so filling in the stored name also runs this
        // watcher, which starts a lookup and styles Update.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    viewModel.fetchDrugNames(s.toString());
                    nameInputLayout.setError(null);

                    // Only non-blank text enables the button for the current mode; text of only
                    // spaces still starts a lookup but keeps the button disabled.
                    styleButton(s.toString().trim().length() > 0, isAddMode ? addButton : updateButton);
                } else {
                    styleButton(false, isAddMode ? addButton : updateButton);
                }
            }
        });

        // Bound to the view lifecycle, so results that arrive after the view is destroyed are not
        // delivered here.
        viewModel.getDrugNames().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                // The view model only posts ArrayList instances, which this cast relies on; a null
                // is turned into an empty list so the adapter never gets null.
                drugNames = (ArrayList<String>) strings;

                if (drugNames == null) {
                    drugNames = new ArrayList<>();
                }

                // A new adapter is built for each result and replaces the suggestions shown under
                // the name field.
                ArrayAdapter<String> allergyMedsAdapter = new ArrayAdapter<>(requireActivity(),
                        LayoutIds.dropdown_item_layout, drugNames);
                nameInput.setAdapter(allergyMedsAdapter);
            }
        });

        doseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any dose error from a failed save as soon as some dose text is present.
                if (s.length() > 0) {
                    doseInputLayout.setError(null);
                }

                String number = s.toString();

                // The limit is reset to six characters on every change and widened to seven only
                // when six characters include a point. For example, 1234.5 accepts one more digit
                // to become 1234.56, while 123456 stays capped. setFilters replaces all filters
                // and a LengthFilter only limits new input, so a seven-character text is kept but
                // cannot grow.
                setMaxLength(doseInput,6);

                // six characters including a decimal point allow one more character
                if(number.length() == 6 && number.contains("."))
                {
                    setMaxLength(doseInput,7);
                }
            }
        });

        // Read before the edit branch because both modes need these lists for the dropdown
        // adapters at the end.
        unitOptions = viewModel.getUnitValues();
        frequencyOptions = viewModel.getFrequencyValues();

        if (!isAddMode) {
            titleText.setText(getString(StringResIds.edit_medication_title));

            addButton.setVisibility(View.GONE);

            updateButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            // Defaults to 0 when the argument is missing; the index must lie within the shared
            // list, otherwise get throws.
            editIndex =  getArguments().getInt("arg_edit_medication_index");
            medicationInfo = HealthDetailsMedicationIntake.getMedicationInfoList().get(editIndex);

            nameInput.setText(medicationInfo.getName());

            // Shows the stored dose without exponent or trailing zeros, e.g. 2.50 shows as 2.5.
            String dose = formatDose(medicationInfo.getDose());

            doseInput.setText(dose);

            // Ids not found in the shared option lists show as empty text.
            String unitStr = viewModel.getUnitValue(medicationInfo.getUnit());
            String frequencyStr = viewModel.getFrequencyValue(medicationInfo.getFrequency());

            unitInput.setText(unitStr);
            frequencyInput.setText(frequencyStr);
        }

        ArrayAdapter<String> unitOptionsAdapter = new ArrayAdapter<>(requireActivity(),
                LayoutIds.dropdown_item_layout, unitOptions);
        unitInput.setAdapter(unitOptionsAdapter);

        ArrayAdapter<String> frequencyOptionsAdapter = new ArrayAdapter<>(requireActivity(),
                LayoutIds.dropdown_item_layout, frequencyOptions);
        frequencyInput.setAdapter(frequencyOptionsAdapter);
    }

// For saving medication info obtained from view fields
    private boolean saveMedicationInfo() {
        // Returns false and leaves medicationInfo unchanged when the dose is empty, is not a
        // number, or formats to 0; the name is not checked here.
        String name = nameInput.getText().toString().trim();
        String doseStr = doseInput.getText().toString().trim();
        String unitStr = unitInput.getText().toString().trim();
        String frequencyStr = frequencyInput.getText().toString().trim();

        if (doseStr.trim().isEmpty()) {
            doseInputLayout.setError(getString(StringResIds.dose_error));
            return false;
        }

        double dose;
        try {
            // Accepts forms such as 2, 2.5 or .5; text that fails to parse shows the dose error
            // instead of throwing.
            dose = Double.parseDouble(doseStr);
        } catch (NumberFormatException e) {
            doseInputLayout.setError(getString(StringResIds.dose_error));
            return false;
        }

        String doseStrFormatted = formatDose(dose);

        // Rejects doses that format to 0, such as 0 or 0.000.
        if (doseStrFormatted.equals("0")) {
            doseInputLayout.setError(getString(StringResIds.dose_error));
            return false;
        }

        // A new object is built on each save, so in edit mode the stored entry changes only when
        // onClick writes it back.
        medicationInfo = new WelnoNiaMedicationInfo();

        medicationInfo.setName(name);
        // Stores the value parsed back from the formatted text, e.g. input 2.50 is stored as 2.5.
        medicationInfo.setDose(Double.parseDouble(doseStrFormatted));
        // Unit or frequency text that matches no option, including an empty field, is stored as id
        // 0.
        medicationInfo.setUnit(viewModel.getUnitId(unitStr));
        medicationInfo.setFrequency(viewModel.getFrequencyId(frequencyStr));

        return true;
    }

// For button styling
    private void styleButton(boolean enabled, MaterialButton button) {
        // Besides changing colors, setEnabled(false) makes the button ignore clicks.
        if (!enabled) {
            button.setEnabled(false);

            button.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.easternBlue)));
            button.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.azure)));
            button.setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.buttonDisabledText)));
        } else {
            button.setEnabled(true);

            button.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.tkBlue)));
            button.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.tkBlue)));
            button.setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.azure)));
        }
    }

// For formatting a dose value without exponent and without trailing zeros in the fractional part
    private String formatDose(Double value) {
        // English symbols make the decimal separator a point on any device locale, so the text
        // parses back with Double.parseDouble. The 0 pattern gives no grouping and no exponent.
        // 340 fraction digits keep every digit a double carries, e.g. 1.0E-7 formats as 0.0000001
        // and 3.0 as 3.
        DecimalFormat format =
                new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        format.setMaximumFractionDigits(340);

        return format.format(value);
    }


    @Override
    public void onClick(View v) {
        // Back / Add / Update / Delete
        if (v.getId() == ViewIds.back) {
            // Leaves the screen without changing the shared list.
            Navigation.findNavController(v).navigateUp();

        } else if (v.getId() == ViewIds.addButton) {
            // If validation fails, the screen stays open with the dose error shown.
            boolean result = this.saveMedicationInfo();

            if (result) {
                // Appended to the end of the same shared list that the list view model returns.
                HealthDetailsMedicationIntake.getMedicationInfoList().add(medicationInfo);

                Navigation.findNavController(v).navigateUp();
            }
        } else if (v.getId() == ViewIds.updateButton) {
            boolean result = this.saveMedicationInfo();

            if (result) {
                // Replaces the entry at the index read in edit mode, so it keeps its position.
                HealthDetailsMedicationIntake.getMedicationInfoList().set(editIndex, medicationInfo);

                Navigation.findNavController(v).navigateUp();
            }
        } else if (v.getId() == ViewIds.deleteButton) {
            // Removes by int index without saving or validating; the entries after it shift down
            // by one.
            HealthDetailsMedicationIntake.getMedicationInfoList().remove(editIndex);

            Navigation.findNavController(v).navigateUp();
        }
    }

    public void setMaxLength(EditText editText, int length) {
        // Replaces any filters already set on the field, including ones from the layout.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }
}
