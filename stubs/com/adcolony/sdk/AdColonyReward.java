/*
 * Stand-in for AdColony's reward, handed to AdColonyRewardListener.onReward; the project reads
 * nothing from it.
 */
package com.adcolony.sdk;

public class AdColonyReward {
}
