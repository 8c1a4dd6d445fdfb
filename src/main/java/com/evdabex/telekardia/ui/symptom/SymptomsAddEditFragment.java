/*
 * Form for adding, editing or deleting one locally stored symptom. The "edit_action" argument
 * picks the mode: add shows only Save, while edit shows Update and Delete and fills the form from
 * the serialized "symptoms_list_item" argument. Severity and duration come from fixed dropdown
 * lists whose first entry, "Select", means no choice and is stored as an empty string. Save and
 * Update require a non-blank title. Each action is passed to SymptomsAddEditViewModel, which
 * forwards it to SymptomRepository, and then the screen navigates up.
 */
package com.evdabex.telekardia.ui.symptom;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.textfield.TextInputLayout;

import androidx.navigation.Navigation;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SymptomsAddEditFragment extends Fragment implements View.OnClickListener {

    RelativeLayout rootLayout;
    LinearLayout formLayout;
    LinearLayout buttonLayout;
    TextInputLayout titleLayout;

    AutoCompleteTextView severityInput;
    AutoCompleteTextView durationInput;
    private SymptomsAddEditViewModel viewModel;
    private IntakeSymptomsModel editingSymptom;
    private EditText titleInput;

    /**
     * Index 0 is the "Select" placeholder, followed by the five severity levels in ascending
     * order.
     */
    private ArrayList<String> severityOptions = new ArrayList<>();
    private ArrayList<String> durationOptions = new ArrayList<>();
    /**
     * Kept in step with the repository's list by the observer set up in onActivityCreated.
     */
    private List<IntakeSymptomsModel> symptoms = new ArrayList<>();

    /**
     * Marks the title field with an error and shows a snackbar between the root and button
     * layouts; the TextWatcher clears the field error once text is typed.
     */
    private void showTitleError() {
        titleLayout.setError("Symptom is mandatory");
        AppUtils.showSnackbar(requireActivity(), rootLayout, buttonLayout, "Please enter the mandatory fields", 0);
    }

    /**
     * Returns the option whose text equals the stored duration, or null when none matches. For
     * example, "One day to one week" is found, but a stored "" matches nothing because "Select" is
     * not empty.
     */
    private CharSequence findDuration(String duration) {
        for(int i=0; i< durationOptions.size(); i++){
            if (durationOptions.get(i).equals(duration)){
                return durationOptions.get(i);
            }
        }
        return null;
    }

    /**
     * Same lookup against the severity options; "3-Moderate" returns that entry, and an empty
     * stored severity returns null.
     */
    private CharSequence findSeverity(String severity) {
        for(int i=0; i< severityOptions.size(); i++){
            if (severityOptions.get(i).equals(severity)){
                return severityOptions.get(i);
            }
        }
        return null;
    }

    private void bindCloseButton(View view) {
        ImageView closeButton = view.findViewById(ViewIds.iv_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * Binds the form, fills both option lists, attaches the dropdown adapters, then sets up add or
     * edit mode. The lists are filled before the adapters are created because each ArrayAdapter is
     * backed by its list.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(ViewIds.layout_root);
        formLayout = view.findViewById(ViewIds.layout_form);

        titleLayout = view.findViewById(ViewIds.til_symptom_title);
        TextView viewTitle = view.findViewById(ViewIds.tv_screen_title);
        severityInput = view.findViewById(ViewIds.actv_severity);
        durationInput = view.findViewById(ViewIds.actv_duration);
        titleInput = view.findViewById(ViewIds.et_symptom_title);

        Button viewSave = view.findViewById(ViewIds.btn_save);
        buttonLayout = view.findViewById(ViewIds.layout_buttons);
        Button viewUpdate = view.findViewById(ViewIds.btn_update);
        Button viewDelete = view.findViewById(ViewIds.btn_delete);


        viewSave.setOnClickListener(this);
        viewUpdate.setOnClickListener(this);
        viewDelete.setOnClickListener(this);

        severityOptions.add("Select");
        severityOptions.add("1-Very low");
        severityOptions.add("2-Low");
        severityOptions.add("3-Moderate");
        severityOptions.add("4-High");
        severityOptions.add("5-Very high");

        durationOptions.add("Select");
        durationOptions.add("Less than a day");
        durationOptions.add("One day to one week");
        durationOptions.add("One week to one month");
        durationOptions.add("One month to one year");
        durationOptions.add("More than a year");

        ArrayAdapter statusAdapter = new ArrayAdapter(requireActivity(), StringIds2.item_dropdown, severityOptions);
        severityInput.setAdapter(statusAdapter);
        ArrayAdapter recurrenceAdapter = new ArrayAdapter(requireActivity(), StringIds2.item_dropdown, durationOptions);
        durationInput.setAdapter(recurrenceAdapter);

        // Missing arguments make getBoolean return false, which falls into add mode.
        boolean isEdit = getArguments().getBoolean("edit_action");
        if (!isEdit) {
            viewTitle.setText("Add a symptom");
            viewSave.setVisibility(View.VISIBLE);
            viewUpdate.setVisibility(View.GONE);
            viewDelete.setVisibility(View.GONE);
        } else {
            viewTitle.setText("Edit symptom");
            viewSave.setVisibility(View.GONE);
            viewUpdate.setVisibility(View.VISIBLE);
            viewDelete.setVisibility(View.VISIBLE);
            // In edit mode the serialized symptom must be present, since its title, severity and
            // duration are read right away and Update and Delete use it later.
            editingSymptom = (IntakeSymptomsModel) getArguments().getSerializable("symptoms_list_item");
            Logger2.log("%s", editingSymptom);
            titleInput.setText(editingSymptom.getTitle());
            String severity = editingSymptom.getSeverity();
            // Passing false as the filter argument sets the text without filtering the dropdown or
            // popping it open.
            severityInput.setText(findSeverity(editingSymptom.getSeverity()), false);
            durationInput.setText(findDuration(editingSymptom.getDuration()), false);
        }

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    titleLayout.setError(null);
                }
            }
        });
    }

    /**
     * Observes the repository list for the lifetime of the view and turns off text selection on
     * the title field after the view exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SymptomsAddEditViewModel.class);
        viewModel.getSymptoms().observe(getViewLifecycleOwner(), new Observer<List<IntakeSymptomsModel>>() {
            @Override
            public void onChanged(List<IntakeSymptomsModel> symptomsList) {
                symptoms = symptomsList;
            }
        });
        AppUtils.disableTextSelection(titleInput);
    }

    /**
     * Reads and trims all three fields on every click before checking which view was clicked, so
     * Save and Update see the current input.
     */
    @Override
    public void onClick(View view) {
        String title = titleInput.getText().toString().trim();
        String severity = severityInput.getText().toString().trim();
        String duration = durationInput.getText().toString().trim();

        if (view.getId() == ViewIds.iv_close) {
            Navigation.findNavController(view).navigateUp();
        }
        if (view.getId() == ViewIds.btn_save) { // Add symptom
            if (title != null && title.length() > 0) {
                IntakeSymptomsModel symptom = new IntakeSymptomsModel();
                // New entries start with id 0; update and delete use the id of the edited symptom
                // instead.
                symptom.setId(0);
                symptom.setTitle(title);

                // Turns the "Select" placeholder into an empty string so an unset choice is not
                // stored as a value.
                severity = severity.equals("Select") ? "" : severity;
                duration = duration.equals("Select") ? "" : duration;
                symptom.setSeverity(severity);
                symptom.setDuration(duration);

                viewModel.addSymptom(symptom);
                Navigation.findNavController(view).navigateUp();
            } else {
                showTitleError();
            }
        }


        // Changes the object taken from the arguments in place and passes that same instance to
        // the repository.
        if (view.getId() == ViewIds.btn_update) { // Update symptom
            if (title != null && title.length() > 0) {
                editingSymptom.setTitle(title);
                severity = severity.equals("Select") ? "" : severity;
                duration = duration.equals("Select") ? "" : duration;
                editingSymptom.setSeverity(severity);
                editingSymptom.setDuration(duration);
                viewModel.updateSymptom(editingSymptom);
                Navigation.findNavController(view).navigateUp();
            } else {
                showTitleError();
            }
        }
        // Deletes by the edited symptom's id without checking the title, so Delete works even when
        // the form is blank.
        if (view.getId() == ViewIds.btn_delete) {
            viewModel.deleteSymptom(editingSymptom.getId());
            Navigation.findNavController(view).navigateUp();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds2.fragment_symptoms_add_edit, container, false);
        bindCloseButton(view);
        bindViews(view);
        return view;
    }

    /**
     * Logs the symptom-entry screen view; getActivity is cast to BaseDialogActivity, so the host
     * activity must be one.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_SYMPTOM_ENTRY_SCREEN_VIEWED.toString(), null);
    }
}
