/*
 * Callback for EventDispatcher, given the event id and an untyped payload.
 */
package app.ads.core;

public interface EventListener {
  void onEvent(int event, Object param);
}
