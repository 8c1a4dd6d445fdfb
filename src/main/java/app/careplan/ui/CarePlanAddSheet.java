/*
 * Bottom sheet offering four care plan choices plus a close button. Each choice maps to a fixed
 * code from 251 to 254. submitCarePlan turns that code into a CarePlanTask, serializes it with
 * Gson, hands it to CarePlanAddActivity as a string extra and then dismisses the sheet. When the
 * dialog is shown, setupBottomSheet sets the peek height to the sheet's measured height so the
 * sheet opens at full size.
 */
package app.careplan.ui;

import app.util2.CarePlanFormats;
import app.util2.ClickListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evdabex.aliveecg.kardiav2.ui.care.plan.CarePlanAddActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanTask;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

public class CarePlanAddSheet extends BottomSheetDialogFragment {
    /**
     * Runs from the dialog's show listener, after the sheet view has been laid out, so getHeight
     * returns the measured size rather than zero.
     */
    private static void setupBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
        // With the peek height equal to the whole sheet height, the collapsed state already shows
        // every row, so the sheet does not open part-way.
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());
        // Asks the container above the coordinator to lay out again so the new peek height takes
        // effect.
        coordinator.getParent().requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutIds2.carePlanAddSheet, viewGroup, false);
        view.findViewById(ResourceIds.carePlanOption254).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanAddSheet.this.selectOption254();
            }
        });
        view.findViewById(ResourceIds.carePlanOption251).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanAddSheet.this.selectOption251();
            }
        });
        view.findViewById(ResourceIds.carePlanOption252).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanAddSheet.this.selectOption252();
            }
        });
        view.findViewById(ResourceIds.carePlanOption253).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanAddSheet.this.selectOption253();
            }
        });
        view.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() { 
            @Override
            public void doClick(View view) {
                CarePlanAddSheet.this.closeSheet();
            }
        });

        getDialog().setOnShowListener(dialog -> setupBottomSheet(dialog));
        return view;
    }

    /**
     * Builds the task for one code, for example the option252 button passes 252 to
     * CarePlanFormats.createTask, then sends the task's JSON form under the key care_plan_details.
     */
    private void submitCarePlan(int carePlanCode) {
        CarePlanTask task = CarePlanFormats.createTask(carePlanCode);
        Intent carePlanIntent = new Intent(this.getContext(), CarePlanAddActivity.class);
        String carePlanJson = new Gson().toJson(task);
        carePlanIntent.putExtra("care_plan_details", carePlanJson);
        carePlanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requireContext().startActivity(carePlanIntent);
        // Dismissed only after startActivity returns, so the sheet closes once the launch has been
        // requested.
        this.dismiss();
    }

    void selectOption253() {
        submitCarePlan(253);
    }

    public void closeSheet() {
        this.dismiss();
    }

    void selectOption252() {
        submitCarePlan(252);
    }

    void selectOption254() {
        submitCarePlan(254);
    }

    void selectOption251() {
        submitCarePlan(251);
    }
}
