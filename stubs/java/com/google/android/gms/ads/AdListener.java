package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads listener: each event does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdClosed() { }
}
