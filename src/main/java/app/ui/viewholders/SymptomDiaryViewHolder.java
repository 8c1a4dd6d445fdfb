/*
 * Fills one diary row with a symptom entry. The constructor looks up the child views once.
 * bindSymptom writes the type, name and time, and shows severity, duration and notes only when
 * they carry a value. Visibility is set on every bind, so a reused row never keeps another entry's
 * optional fields.
 */
package app.ui.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.aliveecg.ResourceIds;

public class SymptomDiaryViewHolder extends RecyclerView.ViewHolder  {

    private final TextView typeLabel;
    private final ImageView typeIcon;
    private final TextView nameText;
    private final TextView severityText;
    private final TextView durationText;
    private final TextView notesText;
    private final TextView timeText;

    public SymptomDiaryViewHolder(View itemView) {
        super(itemView);
        typeLabel = itemView.findViewById(ResourceIds.entryTypeLabel);
        typeIcon = itemView.findViewById(ResourceIds.entryTypeIcon);
        nameText = itemView.findViewById(ResourceIds.symptomName);
        severityText = itemView.findViewById(ResourceIds.symptomSeverity);
        durationText = itemView.findViewById(ResourceIds.symptomDuration);
        notesText = itemView.findViewById(ResourceIds.symptomNotes);
        timeText = itemView.findViewById(ResourceIds.symptomTime);
    }

    public void bindSymptom(final SymptonDiaryItem symptom) {
        typeLabel.setText(DiaryEntryType.SYMPTOM.toString());
        typeIcon.setImageDrawable(DiaryEntryType.SYMPTOM.getIcon());

        nameText.setText(symptom.getName());

        // A severity of 0 counts as unset and hides the field. Any other value, negative ones
        // included, is shown as its decimal string; for example, 3 is shown as "3".
        if (symptom.getSeverity()==0) {
            severityText.setVisibility(View.GONE);
        } else {
            String severity = String.valueOf(symptom.getSeverity());
            severityText.setVisibility(View.VISIBLE);
            severityText.setText(severity);
        }

        // Both null and empty strings hide duration and notes, because TextUtils.isEmpty returns
        // true for either. This differs from the weight and ECG rows, which hide their notes only
        // on null.
        if (TextUtils.isEmpty(symptom.getDuration())) {
            durationText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(symptom.getDuration());
        }

        if (TextUtils.isEmpty(symptom.getNotes())) {
            notesText.setVisibility(View.GONE);
        } else {
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(symptom.getNotes());
        }

        timeText.setText(symptom.getRecordingTime());

    }
}
