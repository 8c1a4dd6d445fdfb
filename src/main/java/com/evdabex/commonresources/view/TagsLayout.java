package com.evdabex.commonresources.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdabex.data.models.Tag;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widgets.TagBadgeDrawable;

/**
 * The tags chosen for a recording, one label each, in rows that wrap. Tapping a label removes its
 * tag, and the badge linked to that tag in the tag lists is unchecked.
 */
public class TagsLayout extends FlowLayout {
    private final List<Tag> tags = new ArrayList<>();
    private final Map<Long, TagBadgeDrawable> badges = new HashMap<>();

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Tag> getTags() {
        return new ArrayList<>(tags);
    }

    public boolean containsTag(Tag tag) {
        return indexOf(tag.getId()) >= 0;
    }

    public void addTag(Tag tag) {
        addTag(tag, null, false);
    }

    /** Adds the tag after the others, unless it is already here. */
    public void addTag(Tag tag, TagBadgeDrawable badge, boolean animate) {
        insertAt(tags.size(), tag, animate);
        linkDrawable(tag, badge);
    }

    /** Adds the tag before the others, unless it is already here. */
    public void insertTag(Tag tag, boolean animate) {
        insertAt(0, tag, animate);
    }

    /** The badge to uncheck when the tag is removed here. */
    public void linkDrawable(Tag tag, TagBadgeDrawable badge) {
        if (badge != null) {
            badges.put(tag.getId(), badge);
        }
    }

    public void removeTag(Tag tag) {
        int index = indexOf(tag.getId());
        if (index < 0) {
            return;
        }
        tags.remove(index);
        removeViewAt(index);
        TagBadgeDrawable badge = badges.remove(tag.getId());
        if (badge != null) {
            badge.animateDeselect();
        }
    }

    /** Puts the tag in place of the one with that id, such as after the tag was renamed. */
    public void replaceTag(long id, Tag tag) {
        int index = indexOf(id);
        if (index < 0) {
            return;
        }
        tags.set(index, tag);
        ((TextView) getChildAt(index)).setText(label(tag));
        TagBadgeDrawable badge = badges.remove(id);
        if (badge != null) {
            badges.put(tag.getId(), badge);
        }
    }

    private void insertAt(int index, Tag tag, boolean animate) {
        if (containsTag(tag)) {
            return;
        }
        tags.add(index, tag);
        TextView view = new TextView(getContext());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setText(label(tag));
        view.setOnClickListener(this::onTagClicked);
        addView(view, index);
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f);
        }
    }

    private void onTagClicked(View view) {
        int index = indexOfChild(view);
        if (index >= 0) {
            removeTag(tags.get(index));
        }
    }

    private static String label(Tag tag) {
        return tag.getName() + "  \u2715";
    }

    private int indexOf(long id) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
