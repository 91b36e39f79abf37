// Stand-in for AppLovin MAX's MaxReward: handed to onUserRewarded; the project reads nothing from
// it.
package com.applovin.mediation;

public class MaxReward {

    public MaxReward() {
    }
}
