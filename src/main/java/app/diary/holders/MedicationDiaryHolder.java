/*
 * Binds one medication diary entry to a list row: a fixed medication label and icon, the drug
 * name, a dose line, the recording time and an optional note.
 */
package app.diary.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;

public class MedicationDiaryHolder extends RecyclerView.ViewHolder {
     TextView typeView;
     ImageView iconView;
     TextView drugNameView;
     TextView extraView;
     TextView noteView;
     TextView timeView;

    /**
     * Looks up all child views once, so each bind call only sets content.
     */
    public MedicationDiaryHolder(View itemView) {
        super(itemView);

        typeView = itemView.findViewById(ViewIds.typeView);
        iconView = itemView.findViewById(ViewIds.iconView);
        drugNameView = itemView.findViewById(ViewIds.drugNameView);
        extraView = itemView.findViewById(ViewIds.extraView);
        noteView = itemView.findViewById(ViewIds.noteView);
        timeView = itemView.findViewById(ViewIds.timeView);
    }

    public void bindMedication(MedicationDiaryItem item) {
        typeView.setText(DiaryEntryType.MEDICATION.toString());
        iconView.setImageDrawable(DiaryEntryType.MEDICATION.getIcon());
        drugNameView.setText(item.getDrugName());
        // The dose is shown alone when units are null or empty, otherwise followed by a space and
        // the units; for example, dose 5 with units mg gives "5 mg".
        extraView.setText(TextUtils.isEmpty(item.getUnits()) ? String.valueOf(item.getUserDose()) : item.getUserDose() + " " + item.getUnits());
        timeView.setText(item.getRecordingTime());

        // Visibility is set in both branches because a recycled row may keep the previous entry's
        // state; a null or empty note hides the row.
        if (TextUtils.isEmpty(item.getNote()) || item.getNote() == null) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(item.getNote());
        }
    }
}
