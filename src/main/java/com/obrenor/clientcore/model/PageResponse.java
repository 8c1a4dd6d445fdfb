package com.obrenor.clientcore.model;

import com.obrenor.client.NexmoPageOrder;

import android.net.Uri;

import java.util.Collection;

/**
 * Class used to represent a REST call response.  It contains the list of returned objects, along with response links such as next cursor, order type, etc.
 * @param <DataType> The underlying data type returned by the request
 */
public class PageResponse<DataType> {

    private final int pageSize;
    private final String cursor;
    private final String eventType;
    /**
     * Stored as passed in. getData returns this same collection, not a copy.
     */
    private final Collection<DataType> data;
    private final PageLinks links;
    private final String TAG = PageResponse.class.getName();

    /**
     * Constructor designed to reformat the json from the REST response into something more consumable in our context.
     * @param pageSize size of the page
     * @param cursor preceding cursor
     * @param eventType data type of the response
     * @param data data returned by the request
     * @param links urls extracted from the response links
     */
    public PageResponse(int pageSize, String cursor, String eventType, Collection<DataType> data, PageLinks links) {
        this.pageSize = pageSize;
        this.cursor = cursor;
        this.eventType = eventType;
        this.data = data;
        this.links = links;
    }

    /**
     *
     * @param url url corresponding to the cursor directive
     * @return the cursor
     */
    private String parseCursor(String url) {
        // Returns only the cursor query parameter. A link whose query is cursor=abc&page_size=10
        // gives abc, and a link with no cursor parameter gives null.
        return Uri.parse(url).getQueryParameter("cursor");
    }

    /**
     * Getter for the cursor which was used to generate this response
     * @return cursor
     */
    public String getCursor() {
        // This is the cursor field of the response body, not the one parsed from the next link.
        return cursor;
    }

    /**
     * Data returned from this REST request
     * @return data from response
     */
    public Collection<DataType> getData() {
        return data;
    }

    /**
     * Data type of the data seen above
     * @return data type of the response
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * List of urls used to generate preceding and subsequent requests
     * @return links
     */
    public PageLinks getLinks() {
        return links;
    }

    /**
     * Cursor to be passed in to the next request to pick up from where this one left off
     * @return cursor
     */
    public String getNextCursor() {
        // Reads the cursor from the next link, so that link must be non-null, since Uri.parse
        // throws NullPointerException on null.
        return parseCursor(getLinks().getNext());
    }

    /**
     * Order in which the data is returned
     * @return {@link NexmoPageOrder} order
     */
    public NexmoPageOrder getOrder() {
        // Order comes from the order query parameter of the self link, not from the body. A self
        // link without it passes null to NexmoPageOrder.fromValue.
        Uri uri = Uri.parse(getLinks().getSelf());
        String order = uri.getQueryParameter("order");
        return NexmoPageOrder.fromValue(order);
    }

    /**
     * Max number of entries returned from this request
     * @return page_size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Static class used to contain the cursor urls returned from the request
     */
    public static class PageLinks {
        private final String selfHref;
        private final String nextHref;
        private final String prevHref;
        private final String TAG = PageLinks.class.getName();

        /**
         * Constructor defining the urls returned in the response links
         * @param self this request
         * @param next the next cursor
         * @param prev the prior cursor
         */
        public PageLinks(String self, String next, String prev) {
            this.selfHref = self;
            this.nextHref = next;
            this.prevHref = prev;
        }

        /**
         * Next cursor
         * @return nextCursor
         */
        public String getNext() {
            return nextHref;
        }

        /**
         * This request
         * @return urls for this request
         */
        String getSelf() {
            // Package-private, unlike getNext.
            return selfHref;
        }
    }
}
