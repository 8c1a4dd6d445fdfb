/*
 * Dropdown item extended with a selected flag for multi-select lists. The flag is a Boolean and
 * may be null. Constructors take value and id directly or copy them from an existing item.
 */
package com.evdabex.telekardia.models.network.intake;

public class WelnoNiaMultiSelectListItem extends WelnoNiaDropDownListItem {
    private Boolean selected;

    public WelnoNiaMultiSelectListItem(Boolean selected) {
        this.selected = selected;
    }

    public WelnoNiaMultiSelectListItem(String value, Integer id, Boolean selected) {
        super(value, id);
        this.selected = selected;
    }

    /**
     * Copies only value and id from item, which must be non-null.
     */
    public WelnoNiaMultiSelectListItem(WelnoNiaDropDownListItem item, Boolean selected) {
        super(item.getValue(), item.getId());
        this.selected = selected;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
