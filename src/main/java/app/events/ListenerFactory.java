package app.events;

import androidx.annotation.NonNull;

import bus.EventBus;
import handlers.EventHandler;
import pelbelia.TildeDelimiterProcessor;

/**
 * Event listener that registers a {@link TildeDelimiterProcessor} with the event source.
 */
public class ListenerFactory implements EventBus.EventListener, EventHandler
{
  /**
   * Private, so instances come only from create().
   */
  private ListenerFactory()
  {
  }

  @NonNull
  public static EventHandler create()
  {
    return new ListenerFactory();
  }

  @Override
  public void onEvent(@NonNull EventBus.EventSource e)
  {
    // Each event registers a new TildeDelimiterProcessor; no processor instance is shared between
    // events.
    e.register(new TildeDelimiterProcessor());
  }
}
