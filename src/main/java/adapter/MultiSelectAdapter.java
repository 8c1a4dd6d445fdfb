package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaMultiSelectListItem;

import java.util.List;

/**
 * A list of options that each can be checked. Tapping a row flips its item's selected flag, so
 * the caller reads the choices from the items it passed in.
 */
public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.ItemViewHolder> {
    private final List<WelnoNiaMultiSelectListItem> items;
    private final Context context;

    public MultiSelectAdapter(List<WelnoNiaMultiSelectListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        WelnoNiaMultiSelectListItem item = items.get(position);
        holder.checkView.setText(item.getValue());
        holder.checkView.setChecked(Boolean.TRUE.equals(item.getSelected()));
        holder.checkView.setOnClickListener(v -> {
            item.setSelected(!Boolean.TRUE.equals(item.getSelected()));
            holder.checkView.setChecked(item.getSelected());
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView checkView;

        ItemViewHolder(View view) {
            super(view);
            checkView = view.findViewById(android.R.id.text1);
        }
    }
}
