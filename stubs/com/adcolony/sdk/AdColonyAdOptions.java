/*
 * Stand-in for AdColony's per-request ad options: an empty holder.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
