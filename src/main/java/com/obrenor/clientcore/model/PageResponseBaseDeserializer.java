package com.obrenor.clientcore.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

import app.identity2.JsonConfig;

/**
 * Interface used to define the means by which the internal content of a page response can be deserialized
 *
 * @param <T> The internal datatype in question
 */
public interface PageResponseBaseDeserializer<T> extends JsonDeserializer<T> {

    /**
     * method to deserialize an individual item inside the REST response
     * @param json JSON to be deserialized
     * @param typeOfT Type of the item
     * @param context context required for deserialization
     * @return deserialized object
     */
    T deserializeItem(JsonConfig json, Type typeOfT, JsonDeserializationContext context);

}
