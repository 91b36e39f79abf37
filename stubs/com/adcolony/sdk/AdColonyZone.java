/*
 * Stand-in for AdColony's zone, handed to onRequestNotFilled: an empty holder.
 */
package com.adcolony.sdk;

public class AdColonyZone {
}
