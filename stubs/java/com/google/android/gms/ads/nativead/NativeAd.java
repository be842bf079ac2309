// Stand-in for the Google Mobile Ads SDK (play-services-ads with the nativead API is not served here):
// a native ad; with no ad network here every ad is blank.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
