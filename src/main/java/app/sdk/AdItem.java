/*
 * Common base for ad types: a key string and a type string.
 */
package app.sdk;

public interface AdItem {
    String getKey();

    String getType();
}
