/*
 * Holds one drug record that Gson maps from JSON and that is stored as a database row. The
 * ingredient list is transient, so Gson skips it when mapping a Drug. Instead, toContentValues
 * writes the list as a JSON array into the ingredients column, and fromCursor parses it back into
 * DrugIngredient objects. drugId lives only in memory: it is neither read from nor written to the
 * row, and it takes no part in equals or hashCode.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Drug {
    /**
     * One parser instance is shared by every fromCursor call instead of creating one per row.
     */
    private final static JsonParser FAST_PARSER = new JsonParser();

    @SerializedName("deprecated_at")
    private String deprecatedAt;
    @SerializedName("dosage_form")
    private String dosageForm;
    @SerializedName("ingredients")
    private transient List<DrugIngredient> ingredients = new ArrayList<>();
    @SuppressWarnings("FieldMayBeFinal")
    @SerializedName("name")
    private String name;
    @SuppressWarnings("FieldMayBeFinal")
    @SerializedName("primary_color")
    private String primaryColor;
    @SerializedName("id")
    private String drugId;
    @SuppressWarnings({"FieldMayBeFinal", "WeakerAccess"})
    @SerializedName("public_id")
    private String publicId;
    @SuppressWarnings("FieldMayBeFinal")
    @SerializedName("shape")
    private String shape;

    public Drug() {
    }

    @SuppressWarnings("unused")
    public Drug(String name, String drugId) {
        this.name = name;
        this.drugId = drugId;
    }

    /**
     * Reads the scalar columns by name, then rebuilds the ingredient list from the JSON text in
     * the ingredients column. A null column leaves the list empty.
     */
    public static Drug fromCursor(Cursor cursor) {
        var ret = new Drug();

        ret.deprecatedAt = cursor.getString(cursor.getColumnIndexOrThrow("deprecated_at"));
        ret.dosageForm = cursor.getString(cursor.getColumnIndexOrThrow("dosage_form"));
        ret.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        ret.primaryColor = cursor.getString(cursor.getColumnIndexOrThrow("primary_color"));
        ret.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
        ret.shape = cursor.getString(cursor.getColumnIndexOrThrow("shape"));

        String ingredientsJson = cursor.getString(cursor.getColumnIndexOrThrow("ingredients"));
        if (ingredientsJson != null) {
            // The column must hold a JSON array of objects, as written by toContentValues.
            JsonArray jsonArray = FAST_PARSER.parse(ingredientsJson).getAsJsonArray();
            for (var item : jsonArray) {
                var dbi = new DrugIngredient();
                var o = item.getAsJsonObject();

                // Every element must have a name entry; strength is optional and stays null when
                // absent, for example in {"name":"x"}.
                dbi.setName(o.get("name").getAsString());

                if (o.has("strength")) {
                    dbi.setStrength(o.get("strength").getAsString());
                }

                ret.ingredients.add(dbi);
            }
        }


        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Drug drug = (Drug) o;
        // Comparing ingredients uses List.equals, which compares each DrugIngredient with its own
        // equals, including that class's in-memory drugId and key.
        return Objects.equals(deprecatedAt, drug.deprecatedAt) &&
                Objects.equals(dosageForm, drug.dosageForm) &&
                Objects.equals(ingredients, drug.ingredients) &&
                Objects.equals(name, drug.name) &&
                Objects.equals(primaryColor, drug.primaryColor) &&
                Objects.equals(publicId, drug.publicId) &&
                Objects.equals(shape, drug.shape);
    }

    public String getDeprecatedAt() {
        return deprecatedAt;
    }

    public void setDeprecatedAt(String deprecatedAt) {
        this.deprecatedAt = deprecatedAt;
    }

    public String getDosageForm() {
        return dosageForm;
    }

    public void setDosageForm(String dosageForm) {
        this.dosageForm = dosageForm;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public List<DrugIngredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<DrugIngredient> ingredients) {
        this.ingredients = ingredients;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deprecatedAt, dosageForm, ingredients, name, primaryColor, publicId, shape);
    }

    public ContentValues toContentValues() {
        var cv = new ContentValues();

        cv.put("deprecated_at", deprecatedAt);
        cv.put("dosage_form", dosageForm);
        cv.put("name", name);
        cv.put("primary_color", primaryColor);
        cv.put("public_id", publicId);
        cv.put("shape", shape);
        // Serializing the list directly writes each ingredient's name and strength;
        // DrugIngredient's transient drugId and key are left out. This is the JSON that fromCursor
        // parses back.
        cv.put("ingredients", AliveECGApp.getGson().toJson(ingredients));

        return cv;
    }

    @Override
    public String toString() {
        return "Drug{" +
                "deprecatedAt='" + deprecatedAt + '\'' +
                ", dosageForm='" + dosageForm + '\'' +
                ", ingredients=" + ingredients +
                ", name='" + name + '\'' +
                ", primaryColor='" + primaryColor + '\'' +
                ", publicId='" + publicId + '\'' +
                ", shape='" + shape + '\'' +
                '}';
    }
}
