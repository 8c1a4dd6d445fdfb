package com.evdabex.telekardia.ui.reviewintake;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.ViewModel;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;

import java.util.ArrayList;
import java.util.List;

public class BookAppointmentReviewInfoViewModel extends ViewModel {

    /**
     * The chosen reasons for the visit as the title, and the text typed for them as the detail.
     */
    public Pair<String, String> getSummaryTexts() {
        List<String> names = new ArrayList<>();
        List<String> details = new ArrayList<>();
        List<IntakeReasonForVisit> reasons = WelnoNiaAppointment.getIntakeReasonList();
        if (reasons != null) {
            for (IntakeReasonForVisit reason : reasons) {
                if (!reason.isSelected()) {
                    continue;
                }
                if (!TextUtils.isEmpty(reason.getName())) {
                    names.add(reason.getName());
                }
                if (!TextUtils.isEmpty(reason.getOtherValue())) {
                    details.add(reason.getOtherValue());
                }
            }
        }
        return new Pair<>(TextUtils.join(", ", names), TextUtils.join("\n", details));
    }
}
