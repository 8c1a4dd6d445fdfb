/*
 * Lets the caller attach a click listener to the row's root layout, so the caller decides what a
 * row tap does.
 */
package app.care.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;

import app.util2.ClickListener;

public class RowClickViewHolder extends RecyclerView.ViewHolder {
    private final ConstraintLayout root;

    public RowClickViewHolder(View itemView) {
        super(itemView);
        root = itemView.findViewById(ResourceIds.rowRoot);
    }

    /**
     * Each call replaces the root's earlier click listener.
     */
    public void setOnRowClickListener(ClickListener listener) {
        root.setOnClickListener(listener);
    }
}
