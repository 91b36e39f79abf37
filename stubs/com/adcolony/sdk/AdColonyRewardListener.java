/*
 * Stand-in for AdColony's reward listener (set with AdColony.setRewardListener).
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
