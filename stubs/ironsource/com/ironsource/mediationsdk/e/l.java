// Stand-in for IronSource's Placement under its obfuscated name (com.ironsource.mediationsdk.e.l):
// a rewarded placement and its reward.
package com.ironsource.mediationsdk.e;

public class l {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public l(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return placementName + " : " + rewardName + " : " + rewardAmount;
    }
}
