/*
 * Carries one change as a timestamp, a key serialized under the JSON name field, and an arbitrary
 * JSON value, with Gson converting it both ways. createTyped builds the value tree from any
 * object, and the no-arg constructor lets Gson create records when reading.
 */
package com.evdabex.data.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SyncChangeRecord {

    @Override
    public String toString() {
        return "SyncChangeRecord{" +
                "timestamp=" + timestamp +
                ", value=" + value +
                ", key='" + key + '\'' +
                '}';
    }

    public SyncChangeRecord() {
    }

    public SyncChangeRecord(long timestamp, String key, JsonElement value) {
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
    }

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("field")
    private String key;

    @SerializedName("value")
    private JsonElement value;


    /**
     * Builds the tree from the object's runtime class, so generic type arguments are not captured:
     * a List<Foo> is serialized as its raw class. A null object throws NullPointerException at
     * getClass.
     */
    public static <T> SyncChangeRecord createTyped(long timestamp,String key, T object, Gson gson){
        JsonElement value;
        Type type = TypeToken.get(object.getClass()).getType();
        value = gson.toJsonTree(object,type);
        SyncChangeRecord rec = new SyncChangeRecord(timestamp,key,value);
        return rec;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JsonElement getValue() {
        return value;
    }

    public void setValue(JsonElement value) {
        this.value = value;
    }
}
