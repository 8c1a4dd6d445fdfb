/*
 * Bottom sheet with seven check boxes for picking reminder values 1 to 7, read from and written
 * back to the activity-scoped CarePlanTasksViewModel. onCreateView binds the boxes and fetches the
 * view model, then onViewCreated checks the boxes for the values the view model already holds.
 * Save collects the checked values in ascending order into an int array, stores it through
 * setReminderTimes and dismisses; close dismisses without saving. As in the add sheet, the show
 * listener sets the peek height to the full sheet height.
 */
package app.careplan.ui;

import app.util2.ClickListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CarePlanTypeSheet extends BottomSheetDialogFragment {

    private CarePlanTasksViewModel tasksViewModel;
    /**
     * Last array read from getReminderTimes by restoreSelection; saveSelection builds its own
     * array and does not update this field.
     */
    int[] selectedTypes;
    /**
     * Box N stands for value N, from optionOneBox as 1 through optionSevenBox as 7, in both
     * restore and save.
     */
    CheckBox optionOneBox;
    CheckBox optionTwoBox;
    CheckBox optionThreeBox;
    CheckBox optionFourBox;
    CheckBox optionFiveBox;
    CheckBox optionSixBox;
    CheckBox optionSevenBox;

    /**
     * Only sets boxes to checked and never clears them, so it relies on the boxes starting
     * unchecked. A null value leaves every box unchecked, values outside 1 to 7 are ignored, and
     * repeats just check the same box again; for example [2, 5] checks the second and fifth boxes.
     */
    private void restoreSelection() {
        selectedTypes = tasksViewModel.getReminderTimes().getValue();

        if (selectedTypes != null) {
            for (int type : selectedTypes) {
                switch (type) {
                    case 1:
                        optionOneBox.setChecked(true);
                        break;
                    case 2:
                        optionTwoBox.setChecked(true);
                        break;
                    case 3:
                        optionThreeBox.setChecked(true);
                        break;
                    case 4:
                        optionFourBox.setChecked(true);
                        break;
                    case 5:
                        optionFiveBox.setChecked(true);
                        break;
                    case 6:
                        optionSixBox.setChecked(true);
                        break;
                    case 7:
                        optionSevenBox.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * Sets the peek height to the laid-out sheet height so the sheet opens fully, then asks the
     * container above the coordinator to lay out again.
     */
    private static void setupBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
        coordinator.getParent().requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds2.carePlanTypeSheet, viewGroup, false);
        optionOneBox = view.findViewById(ResourceIds.optionOneCheckBox);
        optionTwoBox = view.findViewById(ResourceIds.optionTwoCheckBox);
        optionThreeBox = view.findViewById(ResourceIds.optionThreeCheckBox);
        optionFourBox = view.findViewById(ResourceIds.optionFourCheckBox);
        optionFiveBox = view.findViewById(ResourceIds.optionFiveCheckBox);
        optionSixBox = view.findViewById(ResourceIds.optionSixCheckBox);
        optionSevenBox = view.findViewById(ResourceIds.optionSevenCheckBox);

        view.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanTypeSheet.this.saveSelection();
            }
        });
        view.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanTypeSheet.this.closeSheet();
            }
        });
        // Must be set before onViewCreated, which runs restoreSelection against it.
        tasksViewModel = new ViewModelProvider(this.requireActivity()).get(CarePlanTasksViewModel.class);
        this.getDialog().setOnShowListener(dialog -> CarePlanTypeSheet.setupBottomSheet(dialog));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, once the boxes are bound and the view model is set.
        restoreSelection();
    }

    public void closeSheet() {
        this.dismiss();
    }

    /**
     * Checks the boxes in fixed order, so the result is sorted whatever order they were clicked
     * in; with no box checked it stores an empty array, not null.
     */
    public void saveSelection() {
        List<Integer> intList = new ArrayList<>();
        if (optionOneBox.isChecked()) {
            intList.add(1);
        }
        if (this.optionTwoBox.isChecked()) {
            intList.add(2);
        }
        if (this.optionThreeBox.isChecked()) {
            intList.add(3);
        }
        if (this.optionFourBox.isChecked()) {
            intList.add(4);
        }
        if (this.optionFiveBox.isChecked()) {
            intList.add(5);
        }
        if (this.optionSixBox.isChecked()) {
            intList.add(6);
        }
        if (this.optionSevenBox.isChecked()) {
            intList.add(7);
        }
        // Copies the boxed list into a primitive array, for example [3, 7] when only the third and
        // seventh boxes are checked.
        int[] reminderTimes = new int[intList.size()];
        for (int i = 0; i < intList.size(); i++) {
            reminderTimes[i] = intList.get(i);
        }
        tasksViewModel.setReminderTimes(reminderTimes);

        this.dismiss();
    }
}
