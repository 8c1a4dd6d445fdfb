package app.util3;

import marker.Marker;

/**
 * Has no members of its own. It only supplies a Marker instance.
 */
public final class PlaceholderImpl implements Marker {
}
