package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Mobile Ads banner: an empty banner-sized view. There is no ad service here, so
 * every request ends in no fill.
 */
public class AdView extends View {

    private AdListener listener = new AdListener() { };

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); }
        });
    }
}
