// Stand-in for the AppLovin MAX ads SDK (an ad service, not rebuilt): only what MainActivity2 calls, no network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk
{
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context)
    {
        return INSTANCE;
    }

    /** The stand-in has no mediation: any provider serves its plain ads. */
    public void setMediationProvider(String provider)
    {
    }

    /** Calls back on the main thread, as the SDK does once it is ready. */
    public static void initializeSdk(Context context, SdkInitializationListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(INSTANCE));
    }

    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdk sdk);
    }
}
