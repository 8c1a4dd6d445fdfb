/*
 * Shows a read-only summary of the current care plan task, held in the activity-scoped
 * CarePlanTasksViewModel that the host activity fills before inflating this fragment. onCreateView
 * looks up the views, reads the task and calls bindTask. bindTask sets the title, icon, frequency
 * and dates by task type, then builds the times list. That list goes with the view model to a
 * CarePlanTimeAdapter. The action button either opens the edit screen through
 * CarePlanDetailEditActivity or closes the activity, depending on the view model's
 * refreshRequested flag.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import app.util2.CarePlanFormats;
import app.util2.ClickListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CarePlanTimeAdapter;

import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;

import java.util.ArrayList;
import java.util.List;

public class CarePlanDetailsFragment extends Fragment {

    ImageView icon;
    TextView titleView, medicationLabelView, medicationDetailView, frequencyLabelView, timesLabelView, frequencyView, remindersLabelView, startDateView, endLabelView, endDateView, editLabelView;
    Button actionButton;
    RecyclerView timesList;

    private CarePlanTask task;
    private List<CarePlanTime> times;
    /**
     * Obtained from the activity's ViewModelProvider, so this is the same instance the host
     * activity filled and the one passed on to the times adapter.
     */
    private CarePlanTasksViewModel viewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(LayoutIds2.fragmentCarePlanDetails, container, false);

        icon = view.findViewById(ResourceIds.carePlanDetailIcon);
        titleView = view.findViewById(ResourceIds.carePlanDetailTitle);
        medicationLabelView = view.findViewById(ResourceIds.carePlanDetailMedicationLabel);
        medicationDetailView = view.findViewById(ResourceIds.carePlanDetailMedication);
        frequencyLabelView = view.findViewById(ResourceIds.carePlanDetailFrequencyLabel);
        timesLabelView = view.findViewById(ResourceIds.carePlanDetailTimesLabel);
        frequencyView = view.findViewById(ResourceIds.carePlanDetailFrequency);
        remindersLabelView = view.findViewById(ResourceIds.carePlanDetailRemindersLabel);
        startDateView = view.findViewById(ResourceIds.carePlanDetailStartDate);
        endLabelView = view.findViewById(ResourceIds.carePlanDetailEndLabel);
        endDateView = view.findViewById(ResourceIds.carePlanDetailEndDate);
        editLabelView = view.findViewById(ResourceIds.carePlanDetailEditLabel);
        actionButton = view.findViewById(ResourceIds.carePlanDetailActionButton);
        timesList = view.findViewById(ResourceIds.carePlanDetailTimesList);

        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Goes through the activity's back handling, so on the details destination
                // CarePlanDetailEditActivity finishes the whole flow.
                requireActivity().onBackPressed();
            }
        });

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        viewModel = viewModelProvider.get(CarePlanTasksViewModel.class);

        task = viewModel.getCurrentCarePlanTask();

        // bindTask must run before the adapter is built, because it is what assigns times;
        // otherwise null would be passed to CarePlanTimeAdapter.
        bindTask();

        timesList.setLayoutManager(new LinearLayoutManager(requireContext()));
        CarePlanTimeAdapter listingAdapter = new CarePlanTimeAdapter(times, viewModel);

        timesList.setAdapter(listingAdapter);

        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // When refreshRequested is false, the host is cast to CarePlanDetailEditActivity,
                // so the edit path needs this fragment to live in that activity. When it is true,
                // the button only closes the activity.
                if (!getViewModel(CarePlanDetailsFragment.this).refreshRequested) {
                    ((CarePlanDetailEditActivity) getActivity()).navigateToEdit();
                } else {
                    getActivity().finish();

                }
            }
        });


        return view;
    }

    /**
     * Gives the anonymous click listener access to the fragment's view model field.
     */
    static CarePlanTasksViewModel getViewModel(CarePlanDetailsFragment carePlanDetailsFragment) {
        return carePlanDetailsFragment.viewModel;
    }

    /**
     * With a null task, only times is set, to an empty list, and every view keeps its layout
     * defaults.
     */
    private void bindTask() {

        String carePlanFrequency = "";
        int type = 0;

        if (task != null) {
            type = task.getTypeOfData();

            // Daily tasks format their frequency value as a day count. Other tasks pick a label
            // from buildDayLabels, using getNdaysFrequency as the index.
            if (task.isFrequencyTypeDaily()) {
                carePlanFrequency = CarePlanFormats.formatDays(task.getFrequency(), getContext());
            } else {
                String[] weeks = CarePlanFormats.buildDayLabels(requireContext());
                int frequency = task.getNdaysFrequency();
                // Negative values fall back to index 0, so -1 reads weeks[0]. The index has to
                // stay below the length of the label array.
                int weekOfTheDay = frequency < 0 ? 0 : frequency;
                carePlanFrequency = weeks[weekOfTheDay];
            }

            // In detail mode the button and edit label get the detail-mode texts; otherwise the
            // layout's own texts stay.
            if (viewModel.refreshRequested) {
                actionButton.setText(StringResources.carePlanDetailModeAction);
                editLabelView.setText(StringResources.carePlanDetailModeLabel);
            }

            frequencyView.setText(carePlanFrequency);

            // The type codes are CarePlanTask.getTypeOfData's: 251 weight, 252 EKG, 253 blood pressure, 254
            // medication. Any other code throws.
            switch (type) {
                case 253:
                    String bpTitle = getString(StringResources.carePlanBloodPressure);
                    titleView.setText(bpTitle);
                    icon.setImageResource(DrawableIds.icCarePlanBloodPressure);

                    break;
                case 251:
                    String weightTitle = getString(StringResources.carePlanWeight);
                    titleView.setText(weightTitle);
                    icon.setImageResource(DrawableIds.icCarePlanWeight);

                    break;
                case 254:
                    // The medication title appends the medication name. The detail line is the
                    // quantity, a space, then the unit.
                    String medicationTitle = requireContext().getString(StringResources.carePlanMedication) + " " + task.getMedication().getName();
                    titleView.setText(medicationTitle);
                    String quantity = task.getMedication().getQuantity() + " " + task.getMedication().getUnit();
                    medicationDetailView.setText(quantity);
                    icon.setImageResource(DrawableIds.icCarePlanMedication);

                    // Only the medication type makes these two rows visible; other types leave
                    // them at their layout visibility.
                    medicationLabelView.setVisibility(View.VISIBLE);
                    medicationDetailView.setVisibility(View.VISIBLE);

                    break;
                case 252:
                    String title = getString(StringResources.carePlanEkg);
                    titleView.setText(title);
                    icon.setImageResource(DrawableIds.icCarePlanEkg);
                    break;
                default:
                    throw new IllegalArgumentException("CarePlanDetailsFragment Invalid Card Type");
            }
            String start = CarePlanFormats.kardiaToLocaleDate(task.getStartAt());
            // An empty formatted start date is shown as " - ", while an empty end date shows the
            // no-end-date string instead.
            if (TextUtils.isEmpty(start)) {
                start = " - ";
            }
            startDateView.setText(start);

            String end = CarePlanFormats.kardiaToLocaleDate(task.getEndAt());
            if (TextUtils.isEmpty(end)) {
                end = getString(StringResources.carePlanNoEndDate);
            }
            endDateView.setText(end);
        }

        if (task != null && task.getTimes() != null) {
            // removeDeleted drops entries marked as deleted before display. Every branch assigns
            // times, so the adapter gets an empty list rather than null when the task or its times
            // are missing.
            times = CarePlanFormats.removeDeleted(task.getTimes());
        } else {
            times = new ArrayList<>();
        }


    }
}
