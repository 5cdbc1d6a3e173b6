// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd
{
    public MaxInterstitialAd(String adUnitId, Activity activity)
    {
        super(adUnitId, activity);
    }
}
