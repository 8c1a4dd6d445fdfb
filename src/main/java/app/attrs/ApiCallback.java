package app.attrs;

/**
 * Common type of the objects that the application hands to TeleKardia through ApiProvider: the
 * session and the data source. AppointmentManager casts each to the type it asked for.
 */
public interface ApiCallback {
}
