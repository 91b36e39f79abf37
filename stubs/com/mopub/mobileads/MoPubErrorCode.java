/*
 * Stand-in for MoPub's error codes. The stand-in SDK never fails, so it names no code; the type
 * exists for the failure callbacks' signatures.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
