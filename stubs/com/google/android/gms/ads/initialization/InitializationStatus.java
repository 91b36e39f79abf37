/*
 * Stand-in for Google Mobile Ads' InitializationStatus: the value handed to
 * OnInitializationCompleteListener. The project reads nothing from it, so it has no members.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
