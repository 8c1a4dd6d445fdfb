/*
 * Lists tags in rows where the title, the icon or the row body toggles the tag in a shared
 * TagsLayout and animates the row's badge drawable. Rows are recycled through a ViewHolder that
 * owns one badge drawable for the life of the row view, so getView relinks that drawable to
 * whichever tag the row now shows. setTagsWithSelection marks one tag by name; its row takes a
 * highlight color and, two seconds later, fades to white over one second, after which the mark is
 * cleared. highlightReset, highlightedView and selectedTag carry that pending fade from one bind
 * to the next.
 */
package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import widgets.TagBadgeDrawable;

import com.evdabex.commonresources.view.TagsLayout;
import com.evdabex.data.models.Tag;

import java.util.List;

import analytics.ViewUtils2;

public class TagListAdapter2 extends BaseAdapter {

    private final Context context;
    /**
     * Null until setTags is called; getCount then reports 0, so no row is built.
     */
    protected List<Tag> tags;
    /**
     * Fade callback pending on highlightedView, or null when no fade is pending.
     */
    private Runnable highlightReset;
    private View highlightedView;
    /**
     * Tag whose row gets the highlight, matched by name; it is cleared when the fade starts.
     */
    private Tag selectedTag;
    private final TagsLayout tagsLayout;

    public TagListAdapter2(Context context, TagsLayout tagsLayout) {
        this.context = context;
        this.tagsLayout = tagsLayout;
    }

    /**
     * The TagsLayout decides the selection state: a tag already in it is removed, otherwise it is
     * added with this row's drawable, and the badge animates to match.
     */
    private void toggleTag(Tag tag, ViewHolder holder) {
        if (tagsLayout.containsTag(tag)) {
            tagsLayout.removeTag(tag);
            holder.badgeDrawable.animateDeselect();
        } else {
            tagsLayout.addTag(tag, holder.badgeDrawable, true);
            holder.badgeDrawable.animateSelect();
        }
    }

    private void highlightView(View v) {
        final int highlightColor = Color.rgb(210, 227, 244);

        v.setBackgroundColor(highlightColor);

        highlightedView = v;
        // The runnable is kept so that getView can cancel it with removeCallbacks if this view is
        // rebound to a different tag.
        highlightReset = () -> fadeHighlight(highlightColor, v);
        v.postDelayed(highlightReset, 2000L);
    }

    private void onTextClick(Tag tag, ViewHolder holder, View v) {
        toggleTag(tag, holder);
    }

    private void onIconClick(Tag tag, ViewHolder holder, View v) {
        toggleTag(tag, holder);
    }

    /**
     * Replaces the solid highlight with a highlight-to-white transition and clears the selection,
     * so later binds use the normal background.
     */
    private void fadeHighlight(int highlightColor, View v) {
        Drawable[] drawables = new Drawable[2];
        drawables[0] = new ColorDrawable(highlightColor);
        drawables[1] = new ColorDrawable(Color.WHITE);
        final TransitionDrawable transitions = new TransitionDrawable(drawables);

        // Save the padding so it can be restored after the background is replaced.
        int l = v.getPaddingLeft();
        int t = v.getPaddingTop();
        int r = v.getPaddingRight();
        int b = v.getPaddingBottom();

        v.setBackground(transitions);

        v.setPadding(l, t, r, b);
        transitions.startTransition(1000);

        highlightReset = null;
        selectedTag = null;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return tags != null ? tags.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return tags != null ? tags.get(position).getId() : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tag_2, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.icon = convertView.findViewById(R.id.tag_image);
            viewHolder.title = convertView.findViewById(R.id.tag_name);
            viewHolder.editButton = convertView.findViewById(R.id.button_edit_tag);

            // Both measure specs of 0 mean UNSPECIFIED, so an icon that has not been measured yet
            // takes its natural size.
            if (viewHolder.icon.getMeasuredWidth() == 0) {
                viewHolder.icon.measure(0, 0);
                viewHolder.icon.postInvalidate();
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // tags is not checked for null here, because getView is reached only while getCount is
        // above 0, which requires a list.
        final Tag tag = tags.get(position);
        if (tag == null) {
            return convertView;
        }
        convertView.setContentDescription(tag.getName());

        // The holder's single drawable is reused for every tag this row shows.
        viewHolder.icon.setImageDrawable(viewHolder.badgeDrawable);

        // SHOW SELECTION PRE CLICK IF TAG IS ATTACHED TO RECORD
        if (tagsLayout.containsTag(tag)) {
            // A selected tag is relinked to this row's drawable, which may last have shown a
            // different tag.
            tagsLayout.linkDrawable(tag, viewHolder.badgeDrawable);
            viewHolder.badgeDrawable.showSelected();
        } else {
            viewHolder.badgeDrawable.showDeselected();
        }

        viewHolder.title.setText(tag.getName());
        viewHolder.title.setOnClickListener(v -> onTextClick(tag, viewHolder, v));
        viewHolder.icon.setOnClickListener(v -> onIconClick(tag, viewHolder, v));

        // Only user-generated tags get an edit button. Its click casts context to
        // TagsAndNoteActivity and starts EditTagActivity for result with request code 2, so
        // context must be that activity.
        if (tag.isUserGenerated()) {
            ViewUtils2.setVisible(viewHolder.editButton);
            viewHolder.editButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(final View v) {
                    Intent intent = new Intent(context, EditTagActivity.class);
                    intent.putExtra("tag", tag);

                    ((TagsAndNoteActivity) context).startActivityForResult(intent, 2);
                }
            });
        } else {
            ViewUtils2.setGone(viewHolder.editButton);
        }

        // Tapping the row body acts as a tap on the icon, so it toggles the tag as well.
        convertView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                viewHolder.icon.performClick();
            }
        });

        // Only the row of the most recently changed tag is highlighted. A pending fade belongs to
        // highlightedView, so it is cancelled once that view shows another tag or the tag moves.
        boolean isSelectedRow = selectedTag != null && tag.getName().equals(selectedTag.getName());
        // Example: a fade is pending on view X for tag A. If X is rebound to tag B (true vs
        // false), or A appears in view Y (false vs true), the callback is removed; in the second
        // case Y is then highlighted afresh. If X shows A again, the fade keeps running.
        if (highlightReset != null && (convertView == highlightedView) != isSelectedRow) {
            highlightedView.removeCallbacks(highlightReset);
            highlightReset = null;
        }
        if (isSelectedRow) {
            if (highlightReset == null) {
                highlightView(convertView);
            }
        } else {
            // If no longer in 'selection' mode, we need to reset any possible highlight from
            // previous selection, so re-display from the proper background state.
            convertView.setBackgroundResource(R.drawable.tabbar_selector_background);
        }
        return convertView;
    }

    /**
     * selectedTag is set before the refresh so that the rebind sees it; passing null highlights no
     * row.
     */
    public void setTagsWithSelection(List<Tag> tags, Tag mostRecentlyChanged) {
        this.selectedTag = mostRecentlyChanged;
        setTags(tags);
    }

    /**
     * Replaces the list by reference and rebinds every visible row.
     */
    public void setTags(final List<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    /**
     * Built once per inflated row and stored as that row's view tag.
     */
    private class ViewHolder {
        public TextView title;
        public ImageView icon;
        public final TagBadgeDrawable badgeDrawable;
        public View editButton;

        ViewHolder() {
            // Badge size, colors and stroke width come from resources, so each holder relies on
            // the adapter's context.
            badgeDrawable = new TagBadgeDrawable(context.getResources().getDimensionPixelSize(R.dimen.tag_avatar_size),
                    Color.WHITE,
                    Color.WHITE,
                    ContextCompat.getColor(context, com.evdabex.telecommunication.ColorIds.badgeAccent),
                    ContextCompat.getColor(context, R.color.tag_escalations),
                    context.getResources().getDimensionPixelSize(R.dimen.tag_icon_stroke_width));
        }
    }
}
