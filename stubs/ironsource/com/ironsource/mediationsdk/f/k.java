// Stand-in for IronSource's RewardedVideoListener under its obfuscated name
// (com.ironsource.mediationsdk.f.k).
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.e.l;

public interface k {
    /** onRewardedVideoAdOpened */
    void h();

    /** onRewardedVideoAdClosed */
    void i();

    /** onRewardedVideoAvailabilityChanged */
    void b(boolean available);

    /** onRewardedVideoAdRewarded */
    void a(l placement);

    /** onRewardedVideoAdShowFailed */
    void e(b_2 error);

    /** onRewardedVideoAdClicked */
    void b(l placement);
}
