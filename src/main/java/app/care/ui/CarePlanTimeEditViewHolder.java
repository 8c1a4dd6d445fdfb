package app.care.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanTime;

import app.util2.CarePlanFormats;

/**
 * Editable reminder time row with edit and remove buttons; the adapter sets their listeners.
 */
public class CarePlanTimeEditViewHolder extends RecyclerView.ViewHolder {
    public View editButton;
    public View removeButton;
    TextView timeText;

    public CarePlanTimeEditViewHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(ResourceIds.carePlanTimeText);
        editButton = itemView.findViewById(ResourceIds.carePlanTimeEditButton);
        removeButton = itemView.findViewById(ResourceIds.carePlanTimeRemoveButton);
    }

    public void setRemoveEnabled(boolean enabled) {
        removeButton.setEnabled(enabled);
    }

    public void bind(CarePlanTime time) {
        timeText.setText(CarePlanFormats.time24To12(time.getTime()));
    }
}
