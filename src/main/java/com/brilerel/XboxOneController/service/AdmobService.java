/*
 * Loads one native ad with the Google Mobile Ads AdLoader and shows it in a TemplateView placed
 * inside a container. showNativeAd records the container, the ads-free flag and the view. If an ad
 * is already loaded it is shown right away; otherwise a load starts and the container stays
 * hidden. onNativeAdLoaded then fills the recorded view and reveals the container unless ads-free
 * is set. When ads-free is set, the container is hidden and no loader is created.
 */
package com.brilerel.XboxOneController.service;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.brilerel.XboxOneController.R;

public class AdmobService {

    private Context context;
    private AdLoader nativeAdLoader;
    private NativeAd mNativeAd;
    private boolean nativeAdLoaded = false;
    private boolean adsFreeNative;
    private LinearLayout nativeAdContainer;
    private TemplateView templateView;

    public AdmobService(Context context) {
        this.context = context;
    }

    public void createAndLoadNativeAd(){
        nativeAdLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.ad_unit_id_native))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // templateView is non-null only after showNativeAd has been called, so an
                        // ad that arrives earlier is just stored until the next showNativeAd.
                        mNativeAd = nativeAd;
                        nativeAdLoaded = true;
                        if (templateView != null){
                            setNativeAdOnTemplateView(templateView);
                            if (!adsFreeNative) {
                                nativeAdContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure only clears the flag, and the next showNativeAd call requests
                        // another load.
                        nativeAdLoaded = false;
                    }
                })
                .build();
        loadNativeAd();
    }

    private void setNativeAdOnTemplateView(TemplateView templateView) {
        // The call-to-action background uses the app's color resource.
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.green_more_apps));
        NativeTemplateStyle nativeTemplateStyle = new NativeTemplateStyle.Builder()
                .withCallToActionBackgroundColor(colorDrawable)
                .build();

        templateView.setStyles(nativeTemplateStyle);

        templateView.setNativeAd(mNativeAd);
    }

    private void loadNativeAd(){
        nativeAdLoader.loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(LinearLayout nativeAdContainer, boolean adsFreeNative, TemplateView templateView){
        this.nativeAdContainer = nativeAdContainer;
        this.adsFreeNative = adsFreeNative;
        this.templateView = templateView;
        if (adsFreeNative){
            nativeAdContainer.setVisibility(View.GONE);
        }else {
            // The loader is created lazily on the first non-ads-free call.
            if (nativeAdLoader == null){
                createAndLoadNativeAd();
            }
            // While no ad is loaded, another request is issued and the container stays hidden
            // until the load listener shows it.
            if (!nativeAdLoaded){
                loadNativeAd();
                nativeAdContainer.setVisibility(View.GONE);
            }else {
                nativeAdContainer.setVisibility(View.VISIBLE);
                setNativeAdOnTemplateView(templateView);
            }
        }
    }
}
