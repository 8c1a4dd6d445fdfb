/*
 * Opens sockets. For each call it chooses between reusing a Manager cached under the URL's id and
 * building a new one, then asks that Manager for a socket on the URL's path.
 */
package app.socket;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates sockets; managers are cached per id and shared unless a new one is requested.
 */
public class SocketIO {
  private static final Logger LOG = Logger.getLogger(SocketIO.class.getName());
  private static final ConcurrentHashMap<String, Manager> cache = new ConcurrentHashMap<>();

  public static int maxConnections = 4;

  private SocketIO() {
  }

  public static IoSocket connect(String uri, Options opts) throws URISyntaxException {
    return connect(new URI(uri), opts);
  }

  public static IoSocket connect(URI uri, Options opts) {
    if (opts == null) {
      opts = new Options();
    }

    URL parsed = UrlParser.toUrl(uri);
    URI source;
    try {
      source = parsed.toURI();
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }

    String id = UrlParser.toId(parsed);
    String path = parsed.getPath();

    Manager io;
    // This is true when a cached manager already lists this path in its nsps. A second socket on
    // the same namespace then gets its own Manager.
    boolean existing = cache.containsKey(id) && cache.get(id).nsps.containsKey(path);

    if (opts.forceNew || !opts.multiplex || existing) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine(String.format("ignoring socket cache for %s", source));
      }
      io = new Manager(source, opts);
    } else {
      if (!cache.containsKey(id)) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine(String.format("new io instance for %s", source));
        }
        // putIfAbsent keeps one manager per id even if two threads pass the check at the same
        // time; the get below returns whichever one was stored.
        cache.putIfAbsent(id, new Manager(source, opts));
      }
      io = cache.get(id);
    }

    String query = parsed.getQuery();
    if (query != null && (opts.query == null || opts.query.isEmpty())) {
      opts.query = query;
    }

    return io.socket(parsed.getPath(), opts);
  }

  public static class Options extends Manager.Options {
    public boolean forceNew;
    public boolean multiplex = true;
  }
}
