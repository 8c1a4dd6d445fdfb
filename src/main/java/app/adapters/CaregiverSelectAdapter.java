/*
 * Shows prepared caregiver list items in one layout with a single view type, binding each row's
 * item into a CaregiverInfoViewHolder. Rows come from the items list, which is held by reference,
 * so changes to it appear after the caller notifies. The constructor's notifyDataSetChanged runs
 * before any observer can be registered.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import com.evdabex.data.models.Caregiver;

import java.util.List;

import app.care.ui.CaregiverInfoViewHolder;

public class CaregiverSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum CaregiverRowType {
        SIMPLE_LIST,
        CHECKBOX_LIST,
        ADD_CAREGIVER,
    }

    /**
     * Drives both the row count and the binding.
     */
    private final List<CaregiverListItem> items;
    private final List<Caregiver> caregivers;

    public CaregiverSelectAdapter(List<Caregiver> caregivers, List<CaregiverListItem> items) {
        this.caregivers = caregivers;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The cast holds because onCreateViewHolder creates only CaregiverInfoViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CaregiverInfoViewHolder) holder).bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.caregiverItem, parent, false);

        return new CaregiverInfoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports SIMPLE_LIST, so onCreateViewHolder never needs to branch on viewType.
        return CaregiverRowType.SIMPLE_LIST.ordinal();
    }
}
