/*
 * Wraps one DiaryEntryType, taking the icon from the type and the title from the type's toString.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.graphics.drawable.Drawable;

public class SelectEntryItem {

    DiaryEntryType type;

    public SelectEntryItem(DiaryEntryType type) {
        this.type = type;
    }

    public Drawable getIcon() {
        return type.getIcon();
    }

    public String getTitle() {
        return type.toString();
    }

    public DiaryEntryType getType() {
        return type;
    }
}
