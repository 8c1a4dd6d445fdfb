/*
 * Fills one recycled diary row with a blood-pressure reading. The constructor looks up each child
 * view once. bindBp then writes the entry type, determination, systolic and diastolic values,
 * pulse and recording time into those views. A row can be reused for a different reading, so
 * bindBp sets the visibility of every optional view on each call instead of relying on what an
 * earlier bind left behind.
 */
package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.BloodPressureDetermination;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.ResourceIds;

public class BpDiaryViewHolder extends RecyclerView.ViewHolder {

    TextView typeLabel;
    ImageView typeIcon;
    TextView determinationText;
    TextView sysDiaText;
    ImageView statusIcon;
    TextView pulseText;
    TextView recordingTimeText;
    TextView hiddenText;
    ImageView hiddenIcon;
    TextView noteText;
    View irregularBeatView;
    View notesDivider;

    public BpDiaryViewHolder(View itemView) {
        super(itemView);

        typeLabel = itemView.findViewById(ResourceIds.entryTypeLabel);
        typeIcon = itemView.findViewById(ResourceIds.entryTypeIcon);
        determinationText = itemView.findViewById(ResourceIds.bpDetermination);
        sysDiaText = itemView.findViewById(ResourceIds.bpSysDia);
        statusIcon = itemView.findViewById(ResourceIds.statusIcon);
        pulseText = itemView.findViewById(ResourceIds.heartRate);
        recordingTimeText = itemView.findViewById(ResourceIds.recordingTime);
        hiddenText = itemView.findViewById(ResourceIds.archiveText);
        hiddenIcon = itemView.findViewById(ResourceIds.archiveIcon);
        noteText = itemView.findViewById(ResourceIds.bpNote);
        irregularBeatView = itemView.findViewById(ResourceIds.irregularBeat);
        notesDivider = itemView.findViewById(ResourceIds.bpNotesDivider);

    }

    /**
     * Expects a non-null item whose getBPDetermination result is also non-null, because
     * getDisplayName is called on it with no check.
     */
    public void bindBp(BPDiaryItem bp) {
        typeLabel.setText(DiaryEntryType.BP.toString());
        typeIcon.setImageDrawable(DiaryEntryType.BP.getIcon());
        BloodPressureDetermination determination = bp.getBPDetermination();
        determinationText.setText(determination.getDisplayName());
        sysDiaText.setText(bp.getSysAndDiaString());
        pulseText.setText(bp.getPulseString());
        recordingTimeText.setText(bp.getRecordingTime());

        // The archive icon and text are hidden on every bind, so a blood-pressure row never shows
        // archive status.
        hiddenIcon.setVisibility(View.GONE);
        hiddenText.setVisibility(View.GONE);

        // An irregular-heartbeat flag takes priority over the user's note: the note view shows the
        // fixed irregular-heartbeat string and the note text is not shown at all. Without the
        // flag, only a null note hides the note view; an empty string keeps it visible but blank.
        if (bp.isIrregularHearBeat()) {
            irregularBeatView.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(StringResources.irregularHeartbeat);
        } else {
            irregularBeatView.setVisibility(View.GONE);
            if (bp.getNote() == null) {
                noteText.setVisibility(View.GONE);
            } else {
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(bp.getNote());
            }
        }


    }
}
