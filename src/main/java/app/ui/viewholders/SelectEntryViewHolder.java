/*
 * Shows one choice in a select-entry list: bindSelectEntry copies the entry's title and icon into
 * the row and shows the check mark only when the caller passes selected as true. Selection state
 * comes from the caller rather than from the entry, so every bind has to pass it, or a reused row
 * keeps the previous check state.
 */
package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.model.diary.SelectEntryItem;

public class SelectEntryViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    ImageView iconView;
    ImageView checkIcon;

    public SelectEntryViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(ResourceIds.selectEntryTitle);
        iconView = itemView.findViewById(ResourceIds.selectEntryIcon);
        checkIcon = itemView.findViewById(ResourceIds.selectEntryCheck);
    }

    public void bindSelectEntry(SelectEntryItem entry, boolean selected) {
        titleText.setText(entry.getTitle());
        iconView.setImageDrawable(entry.getIcon());

        if (selected) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }
    }
}
