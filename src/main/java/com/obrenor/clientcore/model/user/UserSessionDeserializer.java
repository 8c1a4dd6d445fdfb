/*
 * Parses UserSession values with a fresh default Gson adapter on each call, so the field names
 * come from the class's @SerializedName annotations. deserialize reads the element with
 * getAsString, which works only when the element is a JSON primitive holding the session as text.
 * deserializeItem parses the text returned by reader.toString(). Both methods print any
 * IOException and return null.
 */
package com.obrenor.clientcore.model.user;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.obrenor.clientcore.model.PageResponseBaseDeserializer;
import app.identity2.JsonConfig;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Implementation of parsing of the UserSession.
 */
public class UserSessionDeserializer implements PageResponseBaseDeserializer<UserSession> {
    @Override
    public UserSession deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A plain Gson does not have this deserializer registered, so parsing here cannot call
            // back into this class.
            TypeAdapter<UserSession> typeAdapter = new Gson().getAdapter(UserSession.class);
            String jString = json.getAsString();

            return typeAdapter.fromJson(jString);
        } catch (IOException io) {
            io.printStackTrace();
        }

        // Only IOException is caught here; runtime parsing errors pass through to the caller.
        return null;
    }

    @Override
    public UserSession deserializeItem(JsonConfig reader, Type type, JsonDeserializationContext ctx) {
        try {
            TypeAdapter<UserSession> typeAdapter = new Gson().getAdapter(UserSession.class);

            return typeAdapter.fromJson(reader.toString());
        } catch (IOException io) {
            io.printStackTrace();
        }

        return null;
    }
}
