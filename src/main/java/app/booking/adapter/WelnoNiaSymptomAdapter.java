/*
 * Binds symptom records that carry a selected flag to the same row layout as the basic symptom
 * list. Unselected records keep their adapter position but their rows are hidden. Records marked
 * as other add their free text to the name. The detail line joins severity and duration with a
 * StringBuilder, and records flagged as none hide the detail line.
 */
package app.booking.adapter;

import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;

import java.util.ArrayList;
import java.util.List;

public class WelnoNiaSymptomAdapter extends RecyclerView.Adapter<WelnoNiaSymptomAdapter.WelnoNiaSymptomViewHolder> {

    private List<WelnoNiaSymptomInfo> symptoms = new ArrayList<WelnoNiaSymptomInfo>();

    private Context context;

    public WelnoNiaSymptomAdapter(List<WelnoNiaSymptomInfo> symptoms, Context context){
        this.symptoms = symptoms;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(WelnoNiaSymptomViewHolder holder, final int position) {
        WelnoNiaSymptomInfo symptomInfo = symptoms.get(position);
        // Unselected records still count in getItemCount; their rows are only set to GONE.
        if (symptomInfo.getSelected()) {
            holder.itemView.setVisibility(View.VISIBLE);
            // For an other entry, the name is shown with " - " and the free text, for example
            // "Other - dizziness", unless that text is blank after trimming. getOtherValue must
            // not be null here.
            if (symptomInfo.getOther()) {
              String otherText = symptomInfo.getOtherValue();
              if (otherText.trim().isEmpty()) {
                  holder.nameView.setText(symptomInfo.getName());
              } else {
                  String displayString = symptomInfo.getName() + " - " + symptomInfo.getOtherValue();
                  holder.nameView.setText(displayString);
              }
            } else {
                holder.nameView.setText(symptomInfo.getName());
            }
            String severityValue = symptomInfo.getSelectedSeverityName();
            String durationValue = symptomInfo.getSelectedDurationName();
            StringBuilder infoTextBuilder = new StringBuilder();
            // Severity counts only when it is non-blank after trimming, while duration is appended
            // whenever it is non-null, even if it is empty.
            if (severityValue != null && !severityValue.trim().isEmpty()) {
                infoTextBuilder.append("Severity - ");
                infoTextBuilder.append(severityValue);
                holder.detailView.setVisibility(View.VISIBLE);
            }
            if (durationValue != null) {
                // The comma is added only when severity was written: "Severity - Mild, 3 days", or
                // just "3 days" without a severity.
                if (severityValue != null && !severityValue.trim().isEmpty()) {
                    infoTextBuilder.append(", ");
                }
                infoTextBuilder.append(durationValue);
                holder.detailView.setVisibility(View.VISIBLE);
            }
            // The none flag hides the detail line whatever text was built above.
            if (symptomInfo.getNone()) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setText(infoTextBuilder);
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public WelnoNiaSymptomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(StringIds2.symptomItem, parent, false);
        return new WelnoNiaSymptomViewHolder(v);
    }

    class WelnoNiaSymptomViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView detailView;
        ImageView iconView;

        public WelnoNiaSymptomViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(ViewIds.symptomName);
            detailView = (TextView) v.findViewById(ViewIds.symptomDetail);
            iconView = (ImageView) v.findViewById(ViewIds.symptomIcon);
            // The icon is hidden once here, and binds never change it.
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return symptoms.size();
    }

}
