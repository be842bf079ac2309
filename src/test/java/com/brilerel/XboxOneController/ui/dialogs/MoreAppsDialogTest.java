package com.brilerel.XboxOneController.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;
import com.google.android.ads.nativetemplates.TemplateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreAppsDialogTest extends AppScreens {

    @Test
    public void showsTheNativeAdAndCloses() {
        tap(R.id.more_apps_button_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.more_apps_native_ad_container).getVisibility());
        TemplateView template = dialog.findViewById(R.id.more_apps_native_ad_template);
        assertEquals(activity.getResources().getColor(R.color.green_more_apps),
                ((ColorDrawable) template.getBackground()).getColor());

        tap(dialog.findViewById(R.id.close_more_apps_dialog));
        assertFalse(dialog.isShowing());
    }
}
