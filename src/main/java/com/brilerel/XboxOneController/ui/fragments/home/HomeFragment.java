/*
 * Builds the home menu by inflating the layout, looking up each button, and wiring each one to a
 * navigation destination or a dialog through the host activity. It then hides purchase entries the
 * user no longer needs. onCreateView calls fetchLayouts first because the wiring methods and the
 * visibility checks read the fields it fills. The host is cast to XboxAPI in onAttach, which runs
 * before onCreateView, so xboxAPI is already set when the view is built.
 */
package com.brilerel.XboxOneController.ui.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.ui.dialogs.MoreAppsDialog;
import com.brilerel.XboxOneController.ui.dialogs.PurchasePremiumFeaturesDialog;

import java.util.Objects;

public class HomeFragment extends Fragment {

    private XboxAPI xboxAPI;
    /**
     * These fields are filled by fetchLayouts from the inflated view and stay null until
     * onCreateView has run.
     */
    private LinearLayout btnRemote, btnConnect, btnSettings, btnHelp, btnNoAds;
    private TextView btnContact, btnPremiumFeatures, btnMoreApps;
    /**
     * This divider is hidden together with the premium-features link.
     */
    private View lastSeperator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement XboxAPI");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        fetchLayouts(root);
        initControllerButtons(root);
        initBottomLinks();
        // An ads-free user no longer needs the no-ads entry, and GONE also frees the space it
        // took.
        if (xboxAPI.isAdsFree()) {
            btnNoAds.setVisibility(View.GONE);
        }

        // Both flags must hold. For example, ads-free without stream mode still shows the premium
        // link and its separator.
        if (xboxAPI.isAdsFree() && xboxAPI.isGotStreamMode()) {
            lastSeperator.setVisibility(View.GONE);
            btnPremiumFeatures.setVisibility(View.GONE);
        }

        return root;

    }

    private void initBottomLinks() {

        // requireNonNull fails fast if the fragment has no activity, and the manager is captured
        // once for the click handlers below.
        FragmentManager fragManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        // Each dialog instance is created once per view and shown again on every click of its
        // link.
        MoreAppsDialog moreAppsDialog = new MoreAppsDialog();
        PurchasePremiumFeaturesDialog purchasePremiumFeaturesDialog = new PurchasePremiumFeaturesDialog();
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_contact);
            }
        });

        btnPremiumFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasePremiumFeaturesDialog.show(fragManager, "DialogFragPremiumFeatures");
            }
        });

        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreAppsDialog.show(fragManager, "DialogFragMoreApps");
            }
        });

    }

    /**
     * Each button navigates to a single destination and checks no state, because visibility is
     * decided separately in onCreateView.
     */
    private void initControllerButtons(View root) {
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_connect);
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_settings);
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_help);
            }
        });
        btnRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_remote);
            }
        });
        btnNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_ads_free);
            }
        });
    }

    /**
     * findViewById returns null for an id missing from the layout, which would fail later when a
     * listener is set or visibility is changed.
     */
    private void fetchLayouts(View root) {
        btnRemote = root.findViewById(R.id.navigation_remote_button);
        btnConnect = root.findViewById(R.id.navigation_connect_button);
        btnSettings = root.findViewById(R.id.navigation_settings_button);
        btnHelp = root.findViewById(R.id.navigation_help_button);
        btnNoAds = root.findViewById(R.id.navigation_ads_free_button);
        btnContact = root.findViewById(R.id.contact_button_text);
        btnPremiumFeatures = root.findViewById(R.id.premium_features_button_text);
        btnMoreApps = root.findViewById(R.id.more_apps_button_text);
        lastSeperator = root.findViewById(R.id.last_seperator);

    }
}
