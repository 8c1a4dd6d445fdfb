/*
 * Binds intake symptom records to rows that show the symptom name and a detail line built from
 * severity and duration. Each row's icon is hidden when its holder is created, and each bind
 * chooses one of four forms for the detail line.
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

import com.evdabex.telekardia.models.network.IntakeFormSymptomInfo;

import java.util.ArrayList;
import java.util.List;

public class SymptomAdapter extends RecyclerView.Adapter<SymptomAdapter.SymptomViewHolder> {

    /**
     * The constructor replaces this initial list with the one passed in, so getItemCount needs a
     * non-null argument.
     */
    private List<IntakeFormSymptomInfo> symptoms = new ArrayList<IntakeFormSymptomInfo>();

    private Context context;

    public SymptomAdapter(List<IntakeFormSymptomInfo> symptoms, Context context){
        this.symptoms = symptoms;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(SymptomViewHolder holder, final int position) {
        IntakeFormSymptomInfo symptomInfo = symptoms.get(position);
        holder.nameView.setText(symptomInfo.getName());
        String severityValue = symptomInfo.getSeverity();
        String durationValue = symptomInfo.getDuration();
        // Visibility is reset first because a recycled holder may still be hidden from an earlier
        // bind.
        holder.detailView.setVisibility(View.VISIBLE);
        // Worked cases: severity "Mild" with duration "2 days" gives "Severity Mild, 2 days";
        // severity alone gives "Severity - Mild"; duration alone shows "2 days"; if both are null
        // or empty, the detail line is hidden.
        if (severityValue != null && !severityValue.isEmpty() && durationValue != null && !durationValue.isEmpty()) {
            String detail = "Severity " + severityValue + ", " + durationValue;
            holder.detailView.setText(detail);
        } else if (severityValue != null && !severityValue.isEmpty()) {
            String detail = "Severity - " + severityValue;
            holder.detailView.setText(detail);
        } else if (durationValue != null && !durationValue.isEmpty()) {
            holder.detailView.setText(durationValue);
        } else {
            holder.detailView.setVisibility(View.GONE);
        }
    }

    @Override
    public SymptomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(StringIds2.symptomItem, parent, false);
        return new SymptomViewHolder(v);
    }

    class SymptomViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView detailView;
        ImageView iconView;

        public SymptomViewHolder(View v) {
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
