/*
 * Wraps a mutable list of TrackEvent; getEvents returns the live list itself.
 */
package app.tracker.model;

import java.util.ArrayList;
import java.util.List;

public class EventList {
    private List<TrackEvent> events = new ArrayList<TrackEvent>();

    public List<TrackEvent> getEvents() {
        return events;
    }
}
