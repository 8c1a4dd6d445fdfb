/*
 * Listener for device calendar event responses; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.CalendarEventResponse;

public interface CalendarEventCallback extends ErrorCallback {
    void onCalendarEvent(CalendarEventResponse response);
}
