/*
 * Backs a list view with category and tag pairs, showing each tag's name above its category's
 * name. Clicking a row reports its tag to an optional TagSelectionListener. The list is null until
 * setItems is called, and the adapter reports zero rows until then.
 */
package com.evdabex.aliveecg;

import app.util.Pair2;
import app.util2.ClickListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import java.util.List;

public class TagListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final TagSelectionListener listener;
    private List<Pair2<TagCategory, Tag>> items;

    public TagListAdapter(Context context, TagSelectionListener onSelectionListener) {
        inflater = LayoutInflater.from(context);
        listener = onSelectionListener;
    }

    /**
     * The list is kept by reference, not copied, and the view refreshes at once.
     */
    public void setItems(List<Pair2<TagCategory, Tag>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be shown before any items arrive.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable when setItems changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        TagViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row, and recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            viewHolder = new TagViewHolder();
            view = inflater.inflate(LayoutIds2.tagListItem, null);
            view.setTag(viewHolder);
            viewHolder.rowView = view.findViewById(ResourceIds.tagRow);
            viewHolder.nameText = (TextView)view.findViewById(ResourceIds.tagName);
            viewHolder.categoryText = (TextView)view.findViewById(ResourceIds.tagCategory);
        } else {
            view = convertView;
            viewHolder = (TagViewHolder)view.getTag();
        }

        // In each pair, second is the tag and first is its category.
        final Tag tag = items.get(position).second;
        final TagCategory category = items.get(position).first;
        // A null tag leaves the row's text and click listener as inflated or as last bound, and a
        // non-null tag requires a non-null category.
        if (tag != null) {
            viewHolder.nameText.setText(tag.getName());
            viewHolder.categoryText.setText(category.getName());
            view.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // The listener may be null, and then clicks do nothing.
                    if (listener != null) {
                        listener.onTagSelected(tag);
                    }
                }
            });
        }
        return view;
    }

    private class TagViewHolder {
        public View rowView;
        public TextView nameText;
        public TextView categoryText;
    }

    public interface TagSelectionListener {
        void onTagSelected(Tag tag);
    }
}
