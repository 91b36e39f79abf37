/*
 * Stand-in for AdColony's reward, handed to AdColonyRewardListener.onReward; the stand-in only
 * hands out successful rewards.
 */
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;

    AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
