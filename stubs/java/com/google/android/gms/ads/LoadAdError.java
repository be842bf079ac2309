// Stand-in for the Google Mobile Ads SDK (play-services-ads with the nativead API is not served here):
// the error an ad listener is given when no ad loads.
package com.google.android.gms.ads;

public class LoadAdError {
}
