/*
 * Stand-in for MoPub's reward, handed to onRewardedVideoCompleted: the project only needs one to
 * be given.
 */
package com.mopub.common;

public class MoPubReward {
}
