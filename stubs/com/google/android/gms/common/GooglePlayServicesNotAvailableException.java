/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException, which
 * AdvertisingIdClient.getAdvertisingIdInfo may throw (the stand-in never does).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
