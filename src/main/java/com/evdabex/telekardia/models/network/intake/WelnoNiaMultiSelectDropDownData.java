/*
 * Pairs a set of dropdown options with the ids chosen from them, so a multi-select state moves as
 * one object. Java serialization of it succeeds only when the list implementations and the items
 * themselves are serializable.
 */
package com.evdabex.telekardia.models.network.intake;

import java.io.Serializable;
import java.util.List;

public class WelnoNiaMultiSelectDropDownData implements Serializable {
    private List<WelnoNiaDropDownListItem> items;
    private List<Integer> selections;

    /**
     * Both list references are stored as given, without copying.
     */
    public WelnoNiaMultiSelectDropDownData(List<WelnoNiaDropDownListItem> items, List<Integer> selections) {
        this.items = items;
        this.selections = selections;
    }

    public List<WelnoNiaDropDownListItem> getItems() {
        return items;
    }

    public List<Integer> getSelections() {
        return selections;
    }

    public void setItems(List<WelnoNiaDropDownListItem> items) {
        this.items = items;
    }

    public void setSelections(List<Integer> selections) {
        this.selections = selections;
    }
}
