package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mobile Ads interstitial. There is no ad service here: every request ends in no
 * fill, so nothing is ever loaded or shown.
 */
public class InterstitialAd {

    private AdListener listener = new AdListener() { };

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); }
        });
    }

    public boolean isLoaded() { return false; }

    public void show() { }
}
