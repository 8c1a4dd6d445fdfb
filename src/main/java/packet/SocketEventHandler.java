package packet;

import androidx.annotation.Nullable;

import org.json.JSONArray;

/** Handles an event received on the socket: its name followed by its body. */
public interface SocketEventHandler {
    void onEvent(@Nullable JSONArray data);
}
