package app.care.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;

import app.adapters.CarePlanAdapter;
import app.util2.ClickListener;

/**
 * Care plan introduction row. Its button enables the care plan through the adapter, which also
 * drops this row.
 */
public class LearnMoreViewHolder extends RecyclerView.ViewHolder {
    View enableButton;

    public LearnMoreViewHolder(View itemView, CarePlanAdapter adapter) {
        super(itemView);
        enableButton = itemView.findViewById(ResourceIds.learnMoreButton);
        enableButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.removeItem(position);
                }
            }
        });
    }
}
