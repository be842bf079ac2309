/*
 * Connects to the store's billing service when constructed and, once connected, loads the details
 * of the three in-app products into fields that the getters expose. Purchase updates from the same
 * client arrive in onPurchasesUpdated, which passes each purchase to handlePurchase. Only
 * completed purchases count there: an unacknowledged one is acknowledged asynchronously, and its
 * product ids switch on the ads-free or stream-mode settings in the shared preferences.
 */
package com.brilerel.XboxOneController.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brilerel.XboxOneController.common.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * In-app purchases through the store's BillingClient: the ads-free version, stream mode, and both together.
 * A purchased product is acknowledged and marked in the "xboxAppSettings" preferences.
 */
public class IAPService implements PurchasesUpdatedListener {

    private static final Logger Log = Logger.getLogger(IAPService.class.getName());

    public static final String ADS_FREE_SKU = "ads_free";
    public static final String STREAM_MODE_SKU = "stream_mode";
    public static final String ADS_FREE_AND_STREAM_MODE_SKU = "ads_free_and_stream_mode";

    private final SharedPreferences sharedpref;
    private final BillingClient billingClient;
    /**
     * These three stay null until querySkuDetails gets an OK reply that lists them, so callers of
     * the getters must handle null.
     */
    private SkuDetails adsFreeVersionSku;
    private SkuDetails streamModeSku;
    private SkuDetails adsFreeAndStreamModeSku;

    public IAPService(Context context) {
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        // Setting this object as listener sends every purchase made through this client to
        // onPurchasesUpdated; enablePendingPurchases lets pending purchases arrive as well, and
        // handlePurchase skips them.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Product details are only requested once the connection reports OK.
                    querySkuDetails();
                } else {
                    Log.info("Billing unavailable: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing here reconnects, and any details already loaded stay in
                // place.
                Log.info("Billing service disconnected");
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(Arrays.asList(ADS_FREE_SKU, STREAM_MODE_SKU, ADS_FREE_AND_STREAM_MODE_SKU)))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed reply or a null list leaves all three fields as they were.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Ids other than the three constants are ignored.
                    switch (skuDetails.getSku()) {
                        case ADS_FREE_SKU:
                            adsFreeVersionSku = skuDetails;
                            break;
                        case STREAM_MODE_SKU:
                            streamModeSku = skuDetails;
                            break;
                        case ADS_FREE_AND_STREAM_MODE_SKU:
                            adsFreeAndStreamModeSku = skuDetails;
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK result, such as a cancelled purchase, carries nothing to record.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending and any other non-completed purchases are skipped here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // An already acknowledged purchase, as when an update repeats, skips the acknowledgement
        // but still sets the flags below.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The reply is only logged; the settings below are written without waiting for it.
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.info("Purchase acknowledged: " + billingResult.getResponseCode());
                }
            });
        }
        // The combined product sets both flags. Flags are only ever set to true here, so a
        // repeated update changes nothing.
        for (String sku : purchase.getSkus()) {
            if (ADS_FREE_SKU.equals(sku) || ADS_FREE_AND_STREAM_MODE_SKU.equals(sku)) {
                Utils.setUserAdsFree(sharedpref, true);
            }
            if (STREAM_MODE_SKU.equals(sku) || ADS_FREE_AND_STREAM_MODE_SKU.equals(sku)) {
                Utils.setUserGotStreamMode(sharedpref, true);
            }
        }
    }

    public SkuDetails getAdsFreeVersionSku() {
        return adsFreeVersionSku;
    }

    public SkuDetails getStreamModeSku() {
        return streamModeSku;
    }

    public SkuDetails getAdsFreeAndStreamModeSku() {
        return adsFreeAndStreamModeSku;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }
}
