package com.evdabex.telekardia.models.network.intake;

/**
 * A drug name offered while typing a medication: a row of the intake_drugs_name table. An id of 0
 * lets the database assign one.
 */
public class TCDrug {
    private int id;
    private String publicId;
    private String name;

    public TCDrug(String publicId, String name) {
        this.publicId = publicId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
