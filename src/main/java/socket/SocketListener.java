package socket;

import network.NetworkListener;
import packet.SocketEventHandler;

/** Listener interface combining both {@link NetworkListener} and {@link SocketEventHandler} */
interface SocketListener extends NetworkListener, SocketEventHandler{

}
