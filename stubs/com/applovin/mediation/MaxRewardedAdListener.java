// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener
{
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
