// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd
{
    private MaxRewardedAd(String adUnitId, Activity activity)
    {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity)
    {
        // New each call; the SDK reuses one per unit.
        return new MaxRewardedAd(adUnitId, activity);
    }

    @Override
    void watched()
    {
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoStarted(this);
        rewarded.onRewardedVideoCompleted(this);
        rewarded.onUserRewarded(this, new MaxReward() {});
    }
}
