// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * What interstitial and rewarded ads share: a load runs on the main thread and fails without a
 * network; a loaded ad is shown by calling the listener's callbacks in the SDK's order.
 */
abstract class FullscreenAd implements MaxAd
{
    private final String adUnitId;
    private final Context context;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId, Context context)
    {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setListener(MaxAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready || listener == null) return; // an ad is loaded already, or this one destroyed
            NetworkInfo network = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            ready = network != null && network.isConnected();
            if (ready) listener.onAdLoaded(this);
            else listener.onAdLoadFailed(adUnitId, new MaxError() {});
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void showAd()
    {
        if (!ready) return;
        ready = false;
        // Callbacks run synchronously within showAd; the SDK calls them as its ad screen opens and
        // closes.
        listener.onAdDisplayed(this);
        watched();
        listener.onAdHidden(this);
    }

    /** Drops the listener and the loaded ad; a load asked for before then does nothing. */
    public void destroy()
    {
        listener = null;
        ready = false;
    }

    /** Between display and hide: what the user watching the ad gets. */
    void watched()
    {
    }
}
