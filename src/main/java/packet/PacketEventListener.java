package packet;

import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import org.json.JSONArray;

/** Hands the data of every event packet the socket manager receives to the handler. */
public class PacketEventListener implements Emitter.Listener {
    private final SocketEventHandler handler;

    public PacketEventListener(SocketEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void call(Object... args) {
        if (args.length == 0 || !(args[0] instanceof Packet)) {
            return;
        }
        Packet<?> packet = (Packet<?>) args[0];
        if ((packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT) && packet.data instanceof JSONArray) {
            handler.onEvent((JSONArray) packet.data);
        }
    }
}
