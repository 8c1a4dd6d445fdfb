package com.evdabex.telekardia.models;

/**
 * A row of the health details review lists: a title and the text under it.
 */
public class WelnoNiaBasicListItem {
    private String title;
    private String description;

    public WelnoNiaBasicListItem() {
    }

    public WelnoNiaBasicListItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
