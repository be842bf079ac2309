package com.brilerel.XboxOneController.ui.fragments.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class StreamFragmentTest extends AppScreens {

    @Test
    public void streamIsRefusedUntilStreamModeIsBought() throws Exception {
        go(R.id.navigation_remote);
        go(R.id.navigation_stream);
        assertEquals(R.id.navigation_remote, screen());
        assertEquals("Can't Stream right now, please try again later", ShadowToast.getTextOfLatestToast());

        // the store's answer to a completed purchase, as the test's own call
        Purchase purchase = new Purchase("{\"productId\":\"stream_mode\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "s");
        activity.getIapService().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        assertTrue(activity.isGotStreamMode());
        assertFalse(activity.isAdsFree());

        go(R.id.navigation_stream);
        assertEquals(R.id.navigation_stream, screen());
        assertNotNull(activity.findViewById(R.id.textureView));
    }
}
