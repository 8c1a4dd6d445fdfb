/*
 * Builds a MemberSummary from a flat JSON object in which the user's fields (user_id, name,
 * display_name, image_url) sit beside the member's id and state. deserialize wraps the element's
 * text in a JsonConfig and hands it to deserializeItem, the method the
 * PageResponseBaseDeserializer interface also requires.
 */
package com.obrenor.clientcore.model.member;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obrenor.clientcore.model.PageResponseBaseDeserializer;
import com.obrenor.clientcore.model.user.User;
import app.identity2.JsonConfig;

import java.lang.reflect.Type;

public class MemberSummaryDeserializer implements PageResponseBaseDeserializer<MemberSummary> {

    @Override
    public MemberSummary deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeItem(new JsonConfig(json.toString()), typeOfT, context);
    }

    @Override
    public MemberSummary deserializeItem(JsonConfig reader, Type type, JsonDeserializationContext ctx) {
        try {
            String id = reader.getString("id");
            String state = reader.getString("state");
            String user_id = reader.getString("user_id");
            String name = reader.getString("name");
            String display_name = reader.getString("display_name");
            String image_url = reader.getString("image_url");

            // The four flat fields are gathered into one User, so the summary nests the user even
            // though the JSON does not.
            User user = new User(user_id, name, display_name, image_url);
            return new MemberSummary(id, state, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed, so an unreadable item yields null.
        return null;
    }
}
