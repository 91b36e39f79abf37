/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException, which
 * AdvertisingIdClient.getAdvertisingIdInfo may throw (the stand-in never does).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
