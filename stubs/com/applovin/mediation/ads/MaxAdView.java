// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain view that shows once loaded. */
public class MaxAdView extends TextView
{
    public MaxAdView(String adUnitId, Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows at once, with no network request.
     */
    public void loadAd()
    {
        setBackgroundColor(0xFFCFD8DC);
        setTextColor(0xFF263238);
        setText("Ad");
    }

    /** One plain banner needs no refresh. */
    public void startAutoRefresh()
    {
    }

    /** Nothing refreshes, so nothing is left to stop. */
    public void destroy()
    {
    }
}
