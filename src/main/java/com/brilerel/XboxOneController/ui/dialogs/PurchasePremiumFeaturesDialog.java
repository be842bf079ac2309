/*
 * Builds a purchase dialog offering no-ads, stream mode and a combined option, and starts the
 * billing flow for whichever SKU is selected. onCreateDialog reads the three SKUs from the
 * IAPService supplied by the hosting activity, then runs fetchLayouts, configButtonListeners,
 * configViewsVisibility and configPrices, all sharing the view and SKU fields. The field chosenSku
 * is the shared selection: it defaults to the combined SKU, configViewsVisibility narrows it based
 * on what the user already owns, and taps on the option containers change it before the purchase
 * button reads it. onAttach must have cast the context to XboxAPI before the dialog is built.
 */
package com.brilerel.XboxOneController.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.service.IAPService;

public class PurchasePremiumFeaturesDialog extends DialogFragment {
    private XboxAPI xboxAPI;
    private LinearLayout premiunNoAdsContainer;
    private LinearLayout premiunStreamingContainer;
    private LinearLayout premiunNoAdsAndStreamingContainer;
    private Button purchaseFeatureButton;
    private ImageView closeIcon;
    private TextView noAdsPriceText;
    private TextView streamModePriceText;
    private TextView noAdsAndStreamModePriceText;
    private IAPService iapService;
    /**
     * SKU details are read once from the IAPService when the dialog is built; any of them may be
     * null, and the price, visibility and purchase code each check for that.
     */
    private SkuDetails adsFreeVersionSku;
    private SkuDetails streamModeSku;
    private SkuDetails adsFreeAndStreamModeSku;
    /**
     * Holds the SKU bought when the purchase button is tapped; it is null whenever the selected
     * option's SKU did not load.
     */
    private SkuDetails chosenSku;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a root; builder.setView below places it in the dialog.
        View purchasePremiumFeaturesView = inflater.inflate(R.layout.dialog_purchase_premium_features, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullDialogTheme);
        builder.setView(purchasePremiumFeaturesView);
        final AlertDialog dlg = builder.create();
        // xboxAPI was assigned in onAttach, which the fragment lifecycle runs before
        // onCreateDialog.
        iapService = xboxAPI.getIapService();
        adsFreeVersionSku = iapService.getAdsFreeVersionSku();
        streamModeSku = iapService.getStreamModeSku();
        adsFreeAndStreamModeSku = iapService.getAdsFreeAndStreamModeSku();
        // The default selection is the combined offer, and configViewsVisibility may overwrite it,
        // so it must run after this line; fetchLayouts must run before the listener, visibility
        // and price steps, because each of them dereferences the view fields it fills.
        chosenSku = adsFreeAndStreamModeSku;



        // Get Views
        fetchLayouts(purchasePremiumFeaturesView);

        //Add Button Listeners
        configButtonListeners();

        //Config Features Views
        configViewsVisibility();

        //Config Prices
        configPrices();

        // chosenSku is read at tap time, so it reflects the last option tapped; if that option's
        // SKU is null, a toast is shown instead of starting billing.
        purchaseFeatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosenSku == null){
                    Toast.makeText(activity, "Can't buy now, Try again later", Toast.LENGTH_SHORT).show();
                }else{
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(chosenSku)
                            .build();
                    // Starts the Google Play Billing purchase flow for the chosen SKU, shown over
                    // the hosting activity.
                    int responseCode = iapService.getBillingClient().launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });



        return dlg;
    }

    /**
     * Writes each option's formatted price string; a null SKU leaves that TextView with its layout
     * text.
     */
    private void configPrices() {
        if (adsFreeVersionSku != null)
            noAdsPriceText.setText(adsFreeVersionSku.getPrice());
        if (streamModeSku != null)
            streamModePriceText.setText(streamModeSku.getPrice());
        if (adsFreeAndStreamModeSku != null)
            noAdsAndStreamModePriceText.setText(adsFreeAndStreamModeSku.getPrice());
    }

    /**
     * Every other step in the dialog relies on these fields being set here first.
     */
    private void fetchLayouts(View purchasePremiumFeaturesView) {
        premiunNoAdsContainer = (LinearLayout) purchasePremiumFeaturesView.findViewById(R.id.premiun_no_ads_container);
        premiunStreamingContainer = (LinearLayout) purchasePremiumFeaturesView.findViewById(R.id.premiun_streaming_container);
        premiunNoAdsAndStreamingContainer = (LinearLayout) purchasePremiumFeaturesView.findViewById(R.id.premiun_no_ads_and_streaming_container);
        purchaseFeatureButton = (Button) purchasePremiumFeaturesView.findViewById(R.id.purchase_feature_button);
        closeIcon = purchasePremiumFeaturesView.findViewById(R.id.close_premium_features_dialog);
        noAdsPriceText = purchasePremiumFeaturesView.findViewById(R.id.no_ads_price_text);
        streamModePriceText = purchasePremiumFeaturesView.findViewById(R.id.stream_mode_price_text);
        noAdsAndStreamModePriceText = purchasePremiumFeaturesView.findViewById(R.id.no_ads_and_stream_mode_price_text);
    }

    /**
     * Hides the offers the user already owns or cannot buy and preselects what remains. For
     * example, with stream mode owned, ads-free not owned and both SKUs loaded, only the first
     * branch runs, so just the no-ads option shows, bordered, and chosenSku becomes the ads-free
     * SKU. The branches are not exclusive; when both of the first two apply, chosenSku ends as
     * streamModeSku because the second branch runs last.
     */
    private void configViewsVisibility() {
        if (xboxAPI.isGotStreamMode() || streamModeSku == null){
            premiunStreamingContainer.setVisibility(View.GONE);
            premiunNoAdsAndStreamingContainer.setVisibility(View.GONE);
            premiunNoAdsContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner_border));
            chosenSku = adsFreeVersionSku;
            // The replacement params give the single remaining option weight 3 in its LinearLayout
            // parent; setMargins takes raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 3
            );
            params.setMargins(15, 5, 15, 5);
            premiunNoAdsContainer.setLayoutParams(params);
        }
        if (xboxAPI.isAdsFree() || adsFreeVersionSku == null){
            premiunNoAdsContainer.setVisibility(View.GONE);
            premiunNoAdsAndStreamingContainer.setVisibility(View.GONE);
            premiunStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner_border));
            chosenSku = streamModeSku;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 3
            );
            params.setMargins(25, 15, 25, 15);
            premiunStreamingContainer.setLayoutParams(params);
        }
        // When both features are owned, all three options are hidden, so no option is left to tap.
        if (xboxAPI.isAdsFree() && xboxAPI.isGotStreamMode()){
            premiunStreamingContainer.setVisibility(View.GONE);
            premiunNoAdsAndStreamingContainer.setVisibility(View.GONE);
            premiunNoAdsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the three containers act as one single-choice group: each tap borders the tapped
     * container, resets the other two to the plain rounded background, and points chosenSku at
     * that container's SKU.
     */
    private void configButtonListeners() {
        premiunNoAdsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiunNoAdsContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner_border));
                premiunStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                premiunNoAdsAndStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                chosenSku = adsFreeVersionSku;
            }
        });

        premiunStreamingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiunNoAdsContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                premiunStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner_border));
                premiunNoAdsAndStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                chosenSku = streamModeSku;
            }
        });

        premiunNoAdsAndStreamingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiunNoAdsContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                premiunStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner));
                premiunNoAdsAndStreamingContainer.setBackground(getResources().getDrawable(R.drawable.bg_gray_round_corner_border));
                chosenSku = adsFreeAndStreamModeSku;
            }
        });
    }

    /**
     * This runs before onCreateDialog, so xboxAPI is already set by the time the SKUs are read.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The hosting activity provides the XboxAPI.
            xboxAPI = (XboxAPI) context;
        }catch (ClassCastException e){
            // The hosting activity doesn't implement the interface, throw exception.
            throw new ClassCastException(context.toString() + " must implement XboxAPI");
        }
    }

}
