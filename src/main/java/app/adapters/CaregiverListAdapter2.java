/*
 * Lists caregivers and opens a details screen when a row is tapped, passing the caregiver
 * serialized as JSON under "care_giver_details". The list starts out null, which shows zero rows.
 * setCaregivers swaps the list reference without notifying the RecyclerView, so the caller must
 * trigger a refresh.
 */
package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.CaregiverDetailsActivity;
import com.evdabex.data.models.Caregiver;
import com.google.gson.Gson;

import java.util.List;

import app.care.ui.CaregiverViewHolder;
import app.util2.ClickListener;

public class CaregiverListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Caregiver> caregivers;

    public CaregiverListAdapter2() {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Skips binding when there is no list or the position is past its end.
        if (caregivers == null || position >= caregivers.size()) return;

        ((CaregiverViewHolder) holder).bind(new CaregiverListItem(caregivers.get(position)));

        // The caregiver is looked up at click time from whichever list is current, using the
        // position captured at bind.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // open details screen
                Intent caregiverDetailsIntent = new Intent(holder.itemView.getContext(), CaregiverDetailsActivity.class);
                // Serialized with Gson, so the receiving screen gets a JSON string, not an object.
                caregiverDetailsIntent.putExtra("care_giver_details", new Gson().toJson(caregivers.get(position)));
                holder.itemView.getContext().startActivity(caregiverDetailsIntent);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.caregiverListItem, parent, false);

        return new CaregiverViewHolder(view);
    }

    public void setCaregivers(List<Caregiver> items) {
        // Stores the reference only; there is no notify call here.
        this.caregivers = items;
    }

    @Override
    public int getItemCount() {
        return caregivers != null ? caregivers.size() : 0;
    }
}
