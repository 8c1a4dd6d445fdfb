/*
 * Holds three display-string constants for shareable data kinds. The private constructor blocks
 * instances.
 */
package com.evdabex.data.models;

public class SharedFieldsType
{
    public static final String EKG = "EKG";
    public static final String WEIGHT = "Weight";
    public static final String BP = "Blood Pressure";

    private SharedFieldsType()
    {
        /* Cannot instantiate class */
    }
}
