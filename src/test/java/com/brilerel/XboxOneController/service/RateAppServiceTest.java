package com.brilerel.XboxOneController.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.brilerel.XboxOneController.AppScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RateAppServiceTest extends AppScreens {

    @Test
    public void rateDialogOpensTheStorePageOnce() {
        RateAppService.showRateDialog(activity, true);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.brilerel.XboxOneController"));

        RateAppService.showRateDialog(activity, true);
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
