package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Mobile Ads start status: it holds nothing.
 */
public interface InitializationStatus {
}
