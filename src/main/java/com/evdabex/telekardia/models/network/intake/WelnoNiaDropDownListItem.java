package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option of an intake drop-down list: the text shown and the id sent back to the server.
 */
public class WelnoNiaDropDownListItem implements Serializable {
    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("id")
    private Integer id;

    public WelnoNiaDropDownListItem() {
    }

    public WelnoNiaDropDownListItem(String value, Integer id) {
        this.value = value;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Drop-down views show an item by its text.
     */
    @Override
    public String toString() {
        return value;
    }
}
