/*
 * Fills one activity diary row from an ActivityDiaryItem. The constructor looks up the seven child
 * views once, and bind sets them for each item: the type label and icon always come from the
 * ACTIVITY entry type, the duration is formatted with the application context, and the notes view
 * is hidden when the item has no notes.
 */
package app.diary.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DateTimeUtil;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;

public class DiaryEntryViewHolder extends RecyclerView.ViewHolder {

    TextView typeView;
    ImageView iconView;
    TextView nameView;
    TextView durationView;
    TextView intensityView;
    TextView notesView;
    TextView timeView;

    public DiaryEntryViewHolder(View itemView) {
        super(itemView);
        typeView = itemView.findViewById(ResourceIds.entryTypeText);
        iconView = itemView.findViewById(ResourceIds.entryTypeIcon);
        nameView = itemView.findViewById(ResourceIds.activityName);
        durationView = itemView.findViewById(ResourceIds.activityDuration);
        intensityView = itemView.findViewById(ResourceIds.activityIntensity);
        notesView = itemView.findViewById(ResourceIds.activityNotes);
        timeView = itemView.findViewById(ResourceIds.activityRecordingTime);
    }

    public void bind(ActivityDiaryItem item){
        DiaryEntryType type = DiaryEntryType.ACTIVITY;
        // The label is the entry type's toString, not a value taken from the item.
        typeView.setText(type.toString());
        iconView.setImageDrawable(type.getIcon());
        nameView.setText(item.getName());

        String time = DateTimeUtil.formatDuration(AliveECGApp.getAppContext(), item.getDuration());
        durationView.setText(time);

        intensityView.setText(item.getIntensity());

        // Both branches set the visibility, because a recycled holder may still have the notes
        // view GONE from an earlier item; null and empty notes both hide it.
        if (TextUtils.isEmpty(item.getNotes())) {
            notesView.setVisibility(View.GONE);
        } else {
            notesView.setText(item.getNotes());
            notesView.setVisibility(View.VISIBLE);
        }

        timeView.setText(item.getRecordingTime());
    }
}
