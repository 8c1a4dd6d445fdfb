/*
 * Fills a caregiver row's name and email views from a CaregiverListItem on each bind.
 */
package app.care.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;

public class CaregiverInfoViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView emailText;

    public CaregiverInfoViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(ResourceIds.caregiverName);
        emailText = itemView.findViewById(ResourceIds.caregiverEmail);

    }

    /**
     * Nothing else is kept, so a recycled holder shows only what the latest bind set.
     */
    public void bind(CaregiverListItem caregiverListItem) {
        nameText.setText(caregiverListItem.getName());
        emailText.setText(caregiverListItem.getEmail());
    }
}
