// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation;

/**
 * Declares no methods, unlike the SDK's MaxAd, which reports the ad's unit id and format.
 */
public interface MaxAd
{
}
