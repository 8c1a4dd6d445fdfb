package com.obrenor.clientcore.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import app.identity2.JsonConfig;
import logging.DebugLogger;

/**
 * This class is used to parse the json from a REST response into a {@link PageResponse} object, which contains the
 * list of requested data along with the links associated with the request
 * @param <DataType> The underlying datatype returned by the request
 */

public class PageResponseDeserializer<DataType> implements JsonDeserializer<PageResponse<DataType>> {

    private static final String TAG = PageResponseDeserializer.class.getName();
    private final String dataKey;
    private final Class dataClass;
    private final PageResponseBaseDeserializer<?> responseDeserializer;

    /**
     * Constructor
     * @param dataKey The key of the json map slice containing the array of data returned by the request
     * @param responseDeserializer the deserializer to convert an individual slice into its corresponding java object
     * @param dataClass the type passed to the item deserializer
     */
    public PageResponseDeserializer(String dataKey, PageResponseBaseDeserializer<?> responseDeserializer, Class dataClass) {
        this.dataKey = dataKey;
        this.responseDeserializer = responseDeserializer;
        this.dataClass = dataClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PageResponse<DataType> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonConfig config;
        try {
            // The element is turned back into JSON text so JsonConfig can read it. A
            // JsonSyntaxException yields a null page instead of an exception.
            config = new JsonConfig(json.toString());
        }
        catch (JsonSyntaxException e) {
            DebugLogger.debug(TAG, "got bad syntax json " + json.toString());
            return null;
        }
        // The raw Collection built below goes to PageResponse as Collection<DataType> without a
        // check. Its items are whatever deserializeItem returns.
        int pageSize = config.getInt("page_size");
        String cursor = config.getString("cursor");
        String eventType = config.getString("event_type");
        // Items sit under _embedded.data.<dataKey>. dataKey comes from the constructor, so one
        // class serves every item list.
        JsonConfig[] childConfigs = config.getChildren("_embedded","data",this.dataKey);

        Collection dataArray = new ArrayList<>();
        for (JsonConfig childConfig : childConfigs) {
            // Null results from deserializeItem are added as they are, so the page can hold null
            // entries.
            dataArray.add(responseDeserializer.deserializeItem(childConfig, dataClass, context));
        }

        JsonConfig linksConfig = config.getChild("_links");
        // Each link is the href inside self, next and prev under _links.
        String selfLink =linksConfig.getStringPath("self","href");
        String nextLink = linksConfig.getStringPath("next","href");
        String prevLink = linksConfig.getStringPath("prev", "href");
        PageResponse.PageLinks links = new PageResponse.PageLinks(selfLink, nextLink, prevLink);
        return new PageResponse<>(pageSize, cursor, eventType, dataArray, links);
    }
}
