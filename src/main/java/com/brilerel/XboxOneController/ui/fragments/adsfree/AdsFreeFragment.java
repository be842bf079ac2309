/*
 * Shows a fragment whose button starts the purchase of the ads-free SKU through the IAPService
 * supplied by the hosting activity. onAttach casts the context to XboxAPI, and onCreateView then
 * reads the SKU and the ads-free flag to decide whether the button gets a price label and a
 * billing listener.
 */
package com.brilerel.XboxOneController.ui.fragments.adsfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.service.IAPService;

import java.util.logging.Logger;

/**
 * Fragment offering the purchase of the ads-free version.
 */
public class AdsFreeFragment extends Fragment {
        private static final Logger Log = Logger.getLogger(AdsFreeFragment.class.getName());
        /**
         * Assigned in onAttach; onCreateView relies on it being non-null.
         */
        private XboxAPI xboxAPI;

        /**
         * Create a new instance of the fragment
         */
        public AdsFreeFragment() {
            // Required empty constructor
        }

        @Override
        public View onCreateView(
                final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // Inflate the Ads free Layout.
            View adsFreeLayout = inflater.inflate(R.layout.ads_free_fragment, container, false);

            Button payAdsFreeButton = (Button) adsFreeLayout.findViewById(R.id.button_pay_ads_free);
            IAPService iapService = xboxAPI.getIapService();
            SkuDetails adsFreeVersionSku = iapService.getAdsFreeVersionSku();
            // Runs only when the SKU loaded and the user does not already own ads-free; otherwise
            // the button keeps its layout text and has no click listener, so tapping it does
            // nothing.
            if (adsFreeVersionSku != null && !xboxAPI.isAdsFree()){
                // For example, a price string of "$1.99" gives the label "Pay $1.99".
                payAdsFreeButton.setText("Pay " + adsFreeVersionSku.getPrice());

                Activity activity = getActivity();
                // getActivity can return null when the fragment is not attached; the activity is
                // captured here, and the listener reuses it to launch billing.
                if (activity != null){
                    payAdsFreeButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(adsFreeVersionSku)
                                            .build();
                                    // Opens the Google Play Billing purchase flow for the ads-free
                                    // SKU over the captured activity.
                                    int responseCode = iapService.getBillingClient().launchBillingFlow(activity, flowParams).getResponseCode();
                                }
                            }
                    );
                }
            }
            return adsFreeLayout;
        }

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
