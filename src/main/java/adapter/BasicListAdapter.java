package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.WelnoNiaBasicListItem;

import java.util.List;

/**
 * Rows of a title over its text, as the health details review shows them. An empty title is left
 * out.
 */
public class BasicListAdapter extends RecyclerView.Adapter<BasicListAdapter.ItemViewHolder> {
    private final List<WelnoNiaBasicListItem> items;
    private final Context context;

    public BasicListAdapter(List<WelnoNiaBasicListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        WelnoNiaBasicListItem item = items.get(position);
        holder.titleView.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(android.R.id.text1);
            descriptionView = view.findViewById(android.R.id.text2);
        }
    }
}
