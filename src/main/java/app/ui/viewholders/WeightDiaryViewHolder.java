/*
 * Fills one diary row with a weight entry: bindWeight writes the entry type, the weight to one
 * decimal place with a unit label, and the recording time, and shows notes only when present.
 */
package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem;
import com.evdabex.aliveecg.ResourceIds;

public class WeightDiaryViewHolder extends RecyclerView.ViewHolder {

    TextView typeLabel;
    ImageView typeIcon;
    TextView weightText;
    TextView notesText;
    TextView timeText;

    public WeightDiaryViewHolder(View itemView) {
        super(itemView);

        typeLabel = itemView.findViewById(ResourceIds.entryTypeLabel);
        typeIcon = itemView.findViewById(ResourceIds.entryTypeIcon);
        weightText = itemView.findViewById(ResourceIds.weightValue);
        notesText = itemView.findViewById(ResourceIds.weightNotes);
        timeText = itemView.findViewById(ResourceIds.weightTime);
    }


    public void bindWeight(WeightDiaryItem weight) {
        typeLabel.setText(DiaryEntryType.WEIGHT.toString());
        typeIcon.setImageDrawable(DiaryEntryType.WEIGHT.getIcon());
        String weightString;
        // The unit label follows the app-wide metric setting, but the number is printed unchanged
        // in either branch. Formatting uses UserProfile.defaultLocale, so the decimal separator
        // follows that locale. For example, 72.46 is printed as "72.5" followed by the metric or
        // imperial label.
        if (AppPreferencesActivity.isMetricUnits()) {
            weightString = String.format(UserProfile.defaultLocale, "%.1f %s",
                    weight.getWeight(),
                    AliveECGApp.getAppContext().getString(StringResources.stringWeightMetric));

        } else {
            weightString = String.format(UserProfile.defaultLocale, "%.1f %s",
                    weight.getWeight(),
                    AliveECGApp.getAppContext().getString(StringResources.stringWeightImperial));
        }

        weightText.setText(weightString);
        timeText.setText(weight.getRecordingTime());

        // Only a null note hides the notes view; an empty string keeps it visible but blank.
        if (weight.getNotes() == null) {
            notesText.setVisibility(View.GONE);
        } else {
            notesText.setText(weight.getNotes());
            notesText.setVisibility(View.VISIBLE);
        }

    }
}
