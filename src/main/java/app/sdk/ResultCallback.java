/*
 * One-method callback; LocationFetcher passes null when it has no location.
 */
package app.sdk;

public interface ResultCallback<V> {

    void accept(V param);
}
