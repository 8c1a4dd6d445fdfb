package app.care.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Section header row that shows the title it was created with.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;

    public HeaderViewHolder(View itemView, String title) {
        super(itemView);
        titleText = itemView.findViewById(ResourceIds.headerTitle);
        titleText.setText(title);
    }
}
