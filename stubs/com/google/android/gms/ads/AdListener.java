/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here.
 * Only the members the app calls. There is no ad network: every load fails (see NativeExpressAdView).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The error code given when no ad could be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
