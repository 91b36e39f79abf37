/*
 * Stand-in for the Play Billing library's purchase (its obfuscated name j, as the project calls
 * it): f() is the purchased sku, d() the purchase token. The store stand-in makes
 * none.
 */
package com.android.billingclient.api;

public class j {
    private final String sku;
    private final String token;

    public j(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    /** The sku. */
    public String f() {
        return sku;
    }

    /** The purchase token. */
    public String d() {
        return token;
    }
}
