package socket;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import connection.SocketConnectResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The messaging socket opens towards a server and shuts down again; a host that can't be parsed is refused; an event with no body is taken in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class SocketManagerImplTest {

    @Test
    public void connectThenShutdown() {
        Context context = RuntimeEnvironment.getApplication();
        SocketManagerImpl manager = new SocketManagerImpl();
        assertEquals(SocketConnectResult.SUCCESS, manager.connect(context, "http://127.0.0.1:9", "/socket.io"));
        manager.shutdown(); // emitting the reserved "disconnect" event used to throw here
    }

    @Test
    public void unparsableHostIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(SocketConnectResult.INVALID_URI_ERROR,
                new SocketManagerImpl().connect(context, "http://[bad", "/socket.io"));
    }

    @Test
    public void eventWithOnlyANameIsTakenIn() {
        // As the router hands each incoming event to the receiver that connect gives it.
        new SocketReceiver(new SocketManagerImpl()).onEvent(new JSONArray().put("session:terminated"));
    }
}
