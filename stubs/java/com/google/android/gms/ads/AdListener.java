// Stand-in for the Google Mobile Ads SDK (play-services-ads with the nativead API is not served here):
// the listener told about an ad's loading.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
