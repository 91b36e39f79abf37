/*
 * Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded show hands to
 * OnUserEarnedRewardListener. The project reads nothing from it, so it has no members.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
