/*
 * Turns a JSON slice into a Conversation by handing its text to a plain Gson adapter. It works
 * both as a Gson JsonDeserializer and as the per-item hook that the page response deserializer
 * calls for each entry under its data key.
 */
package com.obrenor.clientcore.model.conversation;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.obrenor.clientcore.model.PageResponseBaseDeserializer;

import java.io.IOException;
import java.lang.reflect.Type;

import app.identity2.JsonConfig;

/**
 * Class to parse the json slice containing the array of conversations
 */
public class ConversationDeserializer implements PageResponseBaseDeserializer<Conversation> {

    @Override
    public Conversation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A new Gson and adapter are built on each call, and typeOfT and context are not used.
            // An IOException while reading is printed and gives a null result.
            Gson gson = new Gson();
            TypeAdapter<Conversation> advisor = gson.getAdapter(Conversation.class);
            return advisor.fromJson(json.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Conversation deserializeItem(JsonConfig json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Parses the text from json.toString() in the same way, so the dataClass and context
            // passed in have no effect.
            Gson gson = new Gson();
            TypeAdapter<Conversation> advisor = gson.getAdapter(Conversation.class);
            return advisor.fromJson(json.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
