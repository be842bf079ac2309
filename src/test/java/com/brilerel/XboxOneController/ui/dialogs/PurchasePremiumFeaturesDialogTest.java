package com.brilerel.XboxOneController.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchasePremiumFeaturesDialogTest extends AppScreens {

    @Test
    public void withTheStoreAbsentNoPriceIsShownAndNothingCanBeBought() {
        assertNull(activity.getIapService().getStreamModeSku());
        tap(R.id.premium_features_button_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int price : new int[]{R.id.no_ads_price_text, R.id.stream_mode_price_text, R.id.no_ads_and_stream_mode_price_text}) {
            TextView text = dialog.findViewById(price);
            assertFalse(text.isShown() && text.getText().length() > 0);
        }
        tap(dialog.findViewById(R.id.purchase_feature_button));
        assertEquals("Can't buy now, Try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isAdsFree() || activity.isGotStreamMode());

        tap(dialog.findViewById(R.id.close_premium_features_dialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsFreeScreenShowsNoPrice() {
        tap(R.id.navigation_ads_free_button);
        TextView pay = activity.findViewById(R.id.button_pay_ads_free);
        assertEquals(activity.getString(R.string.ads_free_pay), pay.getText().toString());
    }
}
