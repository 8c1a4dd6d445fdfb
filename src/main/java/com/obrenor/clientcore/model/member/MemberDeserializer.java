/*
 * Turns one member JSON object into a Member by reading its fields one at a time with
 * JsonFieldReader over the element's text, taking the user from the nested _embedded.user path.
 * Any exception while reading is printed and null is returned instead of a JsonParseException, so
 * callers receive null for a member that could not be read.
 */
package com.obrenor.clientcore.model.member;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obrenor.clientcore.model.user.User;
import com.obrenor.clientcore.utils.JsonFieldReader;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MemberDeserializer implements JsonDeserializer<Member> {
    @Override
    public Member deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonFieldReader reader;

        try {
            reader = new JsonFieldReader(json.toString());
            String member_id = reader.getString("id");
            String conversation_id = reader.getString("conversation_id");
            String state = reader.getString("state");
            MemberTimeStamp timestamp = reader.getObject("timestamp", MemberTimeStamp.class);
            Channel channel = reader.getObject("channel", Channel.class);
            // The anonymous TypeToken subclass keeps the full generic type, so the initiator
            // values are read as Initiator objects and not as plain maps.
            Type mapOfInitiators = new TypeToken<HashMap<String, Initiator>>() {
            }.getType();
            HashMap<String, Initiator> initiator = (HashMap<String, Initiator>) reader.getObjectOfType("initiator", mapOfInitiators);
            Media media = reader.getObject("media", Media.class);
            // The user sits two levels down, inside "_embedded" and then "user", not at the top
            // level.
            User user = reader.getNestedObject(new String[]{"_embedded", "user"}, User.class);

            return new Member(member_id, user, state, timestamp, conversation_id, media, channel, initiator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after a caught exception, so failure shows up as a null Member.
        return null;
    }
}
