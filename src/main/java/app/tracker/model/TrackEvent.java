/*
 * Mutable record of one tracked event: name, numeric value, an untyped params map that may be
 * null, as for the login event, and a created time in milliseconds that TrackReporter shifts by
 * the server offset when batching.
 */
package app.tracker.model;

import java.util.Map;

public class TrackEvent{
    private String name;
    private Map params;
    private double value;
    private long created;

    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map getParams() {
        return params;
    }

    public double getValue() {
        return value;
    }

    public void setValue(final double value) {
        this.value = value;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
