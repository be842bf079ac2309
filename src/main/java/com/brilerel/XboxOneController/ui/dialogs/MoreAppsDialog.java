/*
 * Builds a full-screen dialog from dialog_more_apps, fills its native ad slot through a new
 * AdmobService and makes the close icon dismiss it. The ads-free flag comes from the host
 * activity, which onAttach stores as XboxAPI. The fragment lifecycle runs onAttach before
 * onCreateDialog, so the field is set by the time it is read.
 */
package com.brilerel.XboxOneController.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.ads.nativetemplates.TemplateView;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.service.AdmobService;

/**
 * Shows AdmobService's native ad; the close icon dismisses it.
 */
public class MoreAppsDialog extends DialogFragment {
    /**
     * Host activity cast to XboxAPI in onAttach; onCreateDialog reads only its ads-free flag.
     */
    private XboxAPI xboxAPI;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Inflated with no parent; setView below is what places it in the dialog.
        View moreAppsView = LayoutInflater.from(activity).inflate(R.layout.dialog_more_apps, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullDialogTheme);
        builder.setView(moreAppsView);
        final AlertDialog dlg = builder.create();

        LinearLayout nativeAdContainer = moreAppsView.findViewById(R.id.more_apps_native_ad_container);
        TemplateView templateView = moreAppsView.findViewById(R.id.more_apps_native_ad_template);
        // The ad container, the template view and the host's ads-free flag all go to the service
        // together, once per dialog creation.
        new AdmobService(activity).showNativeAd(nativeAdContainer, xboxAPI.isAdsFree(), templateView);

        ImageView closeIcon = moreAppsView.findViewById(R.id.close_more_apps_dialog);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dlg is final so this listener can capture it; it closes the AlertDialog this
                // method returns.
                dlg.dismiss();
            }
        });
        return dlg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without XboxAPI fails here at attach with a message naming it, not later when the
        // flag is read.
        try {
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement XboxAPI");
        }
    }
}
