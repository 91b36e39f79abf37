/*
 * Mutable holder for one upload: identifying fields copied from TrackReporter, a token and msgNo
 * set again before every send attempt, and an EventList that addEvent appends to. TrackReporter's
 * buildPayload reads these getters to form the JSON body.
 */
package app.tracker.model;

class TrackBatch {
    private String appKey;
    private String appVersion;
    private String deviceId;
    private String version;
    private String token;
    private int msgNo;
    /**
     * Starts empty, so getEvents never returns null and addEvent works on a fresh batch.
     */
    private EventList events = new EventList();

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public EventList getEvents() {
        return events;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public int getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(final int msgNo) {
        this.msgNo = msgNo;
    }

    public void addEvent(final TrackEvent event) {
        this.events.getEvents().add(event);
    }
}
