/*
 * Fills one diary row with an ECG recording. The constructor looks up each child view once.
 * bindEkg writes the entry type, determination, heart rate and time, then works out archive
 * status, notes, overread status and the algorithm label from the item and its EcgRecord. Every
 * optional view gets its visibility set on each bind, so a recycled row carries no state over from
 * a previous recording. The archive, overread and algorithm sections are decided independently of
 * one another.
 */
package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.EKGDiaryItem;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.EvdaBexModelsKt;
import com.evdabex.data.models.OverreadState;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils2;

public class EkgDiaryViewHolder extends RecyclerView.ViewHolder {

    TextView typeLabel;
    ImageView typeIcon;
    TextView notesText;
    TextView determinationText;
    ImageView kaiIcon;
    ImageView statusIcon;
    TextView heartRateText;
    TextView recordingTimeText;
    TextView archiveText;
    ImageView archiveIcon;
    TextView overreadStatusText;
    TextView overreadDetailText;
    View overreadContainer;
    TextView kaiText;
    TextView otherText;

    public EkgDiaryViewHolder(View itemView) {
        super(itemView);

        typeLabel = itemView.findViewById(ResourceIds.entryTypeLabel);
        typeIcon = itemView.findViewById(ResourceIds.entryTypeIcon);
        notesText = itemView.findViewById(ResourceIds.ekgNotes);
        determinationText = itemView.findViewById(ResourceIds.ekgDetermination);
        kaiIcon = itemView.findViewById(ResourceIds.kaiIcon);
        statusIcon = itemView.findViewById(ResourceIds.statusIcon);
        heartRateText = itemView.findViewById(ResourceIds.heartRate);
        recordingTimeText = itemView.findViewById(ResourceIds.recordingTime);
        archiveText = itemView.findViewById(ResourceIds.archiveText);
        archiveIcon = itemView.findViewById(ResourceIds.archiveIcon);
        overreadStatusText = itemView.findViewById(ResourceIds.overreadStatus);
        overreadDetailText = itemView.findViewById(ResourceIds.overreadDetail);
        overreadContainer = itemView.findViewById(ResourceIds.overreadContainer);
        kaiText = itemView.findViewById(ResourceIds.kaiText);
        otherText = itemView.findViewById(ResourceIds.kaiV2Label);
    }


    public void bindEkg(EKGDiaryItem ekg) {
        typeLabel.setText(DiaryEntryType.EKG.toString());
        typeIcon.setImageDrawable(DiaryEntryType.EKG.getIcon());
        determinationText.setText(ekg.getDetermination());
        heartRateText.setText(ekg.getHeartRateString());
        recordingTimeText.setText(ekg.getRecordingTime());

        // Expects a non-null record; its flags drive both the archive section and the algorithm
        // section below.
        EcgRecord record = ekg.getEcgRecord();


        // For records recorded on basic, or marked HealthKit while HealthKit support is on,
        // archive status appears only when the item has an overread order or the record has a
        // valid server id. Even then it can only read as archived; otherwise both archive views
        // are hidden.
        if (record.recordedOnBasic || (AppUtils.isHealthKitSupported() && record.isHealthKit)) {
            if (ekg.getOverreadOrder() != null || record.isServerIdValid()) {
                archiveText.setText(StringResources.archived);
                archiveIcon.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.archivedIcon));
                archiveIcon.setVisibility(View.VISIBLE);
                archiveText.setVisibility(View.VISIBLE);
            } else {
                archiveIcon.setVisibility(View.GONE);
                archiveText.setVisibility(View.GONE);
            }

        } else {
            // All other records always show the archive views and choose the archived or
            // not-archived text and icon from the item's own isArchived flag.
            archiveIcon.setVisibility(View.VISIBLE);
            archiveText.setVisibility(View.VISIBLE);
            if (ekg.isArchived()) {
                archiveText.setText(StringResources.archived);
                archiveIcon.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.archivedIcon));
            } else {
                archiveText.setText(StringResources.notArchived);
                archiveIcon.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.notArchivedIcon));
            }
        }

        // Only a null note hides the notes view; an empty string leaves it visible with no text.
        if (ekg.getNotes() == null) {
            notesText.setVisibility(View.GONE);
        } else {
            notesText.setText(ekg.getNotes());
            notesText.setVisibility(View.VISIBLE);
        }

        // With an overread order, the container is shown and the turnaround line is formatted with
        // the day count from AppUtils. That line stays visible only while the order's state is
        // awaiting overread. In any other state, the status text becomes the order's statement and
        // the turnaround line is hidden.
        if (ekg.getOverreadOrder() != null) {
            overreadContainer.setVisibility(View.VISIBLE);
            overreadDetailText.setText(overreadDetailText.getContext().getString(StringResources.overreadTurnaround, AppUtils.getOverreadTurnaroundDays()));
            if (EvdaBexModelsKt.getOverreadState(ekg.getOverreadOrder()) == OverreadState.AWAITING_OVERREAD) {
                overreadStatusText.setText(StringResources.awaitingOverread);
                overreadDetailText.setVisibility(View.VISIBLE);
            } else {
                overreadStatusText.setText(ekg.getOverreadOrder().getStatement());
                overreadDetailText.setVisibility(View.GONE);
            }
        } else {
            overreadContainer.setVisibility(View.GONE);
            overreadContainer.setOnClickListener(null);
        }

        // HealthKit records show only the text label. Other records show the icon, plus the second
        // label when the record's algorithm string contains "KAIv2". A null algorithm falls
        // through to the icon-only branch.
        if (record.isHealthKit) {
            ViewUtils2.setVisible(kaiText);
            ViewUtils2.setGone(kaiIcon);
            ViewUtils2.setGone(otherText);
        } else {
            if (record.getAlgorithm() != null && record.getAlgorithm().contains("KAIv2")) {
                ViewUtils2.setGone(kaiText);
                ViewUtils2.setVisible(otherText);
                ViewUtils2.setVisible(kaiIcon);
            } else {
                ViewUtils2.setGone(kaiText);
                ViewUtils2.setGone(otherText);
                ViewUtils2.setVisible(kaiIcon);
            }
        }

    }


}
