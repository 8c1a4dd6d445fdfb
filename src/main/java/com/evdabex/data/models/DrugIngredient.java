/*
 * Holds one drug ingredient's name and strength, which Gson reads and writes. drugId and key are
 * transient, so they stay in memory only, yet they count in equals and hashCode. createUniqueRowId
 * derives a long from the name and strength text.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DrugIngredient {
    @SerializedName("name")
    private String name;
    @SerializedName("strength")
    private String strength;

    private transient String drugId;
    private transient long key;

    public DrugIngredient() {
    }

    /**
     * Hashes the concatenated text and widens the int to a long, so results stay in int range. A
     * null strength is concatenated as "null"; for example, name "A" with no strength hashes the
     * string "Anull".
     */
    public static long createUniqueRowId(DrugIngredient drugIngredient) {
        return (drugIngredient.name + drugIngredient.strength).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DrugIngredient that = (DrugIngredient) o;

        // Two ingredients with the same name and strength differ if their drugId or key differ.
        return Objects.equals(name, that.name) &&
                Objects.equals(strength, that.strength) &&
                Objects.equals(drugId, that.drugId) &&
                key == that.key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, strength, drugId, key);
    }

    @Override
    public String toString() {
        return "DrugIngredientDbItem{" +
                "name='" + name + '\'' +
                ", strength='" + strength + '\'' +
                ", drugId='" + drugId + '\'' +
                ", key=" + key +
                '}';
    }
}
