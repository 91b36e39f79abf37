/*
 * A process-wide singleton that maps integer event ids to lists of listeners. Each dispatch calls
 * every listener on that event's list, synchronously, on the dispatching thread.
 */
package app.ads.core;

import app.sdk.Logger2;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
  private static EventDispatcher instance = new EventDispatcher();
  /**
   * The lists are CopyOnWriteArrayList, so dispatch can iterate while another thread registers.
   */
  private ConcurrentMap<Integer, List<EventListener>> listeners = new ConcurrentHashMap();

  public static EventDispatcher getInstance() {
    return instance;
  }

  public void register(int event, EventListener listener) {
    if (listener == null) {
      return;
    }
    List<EventListener> list = getListeners(event);
    // A quick check without the lock comes first. The locked recheck stops two threads from adding
    // the same listener twice.
    if (list.contains(listener)) {
      return;
    }
    synchronized (list) {
      if (!list.contains(listener)) {
        list.add(listener);
      }
    }
  }

  public void registerAll(int[] events, EventListener listener) {
    if (listener == null) {
      return;
    }
    for (int i = 0; i < events.length; i++) {
      register(events[i], listener);
    }
  }

  public void dispatch(int event, Object param) {
    List<EventListener> list = getListeners(event);
    for (EventListener listener : list) {
      try {
        // A listener that throws is logged and skipped, so later listeners still run.
        listener.onEvent(event, param);
      } catch (Throwable e) {
        Logger2.error("sendEvent error: event={id=" + event + ",event=" + param, e);
      }
    }
  }

  private List<EventListener> getListeners(int event) {
    List<EventListener> list = listeners.get(event);
    // putIfAbsent makes racing callers share one list, and the loser drops its own. Dispatching an
    // event with no listeners also leaves an empty list in the map.
    if (list == null) {
      list = new CopyOnWriteArrayList();
      List<EventListener> oldListener = listeners.putIfAbsent(event, list);
      if (oldListener != null) {
        list = oldListener;
      }
    }
    return list;
  }
}
