package com.brilerel.XboxOneController;

import androidx.navigation.NavController;

import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.service.IAPService;

/**
 * What the screens get from the activity that hosts them.
 */
public interface XboxAPI {

    XboxController getXboxController();

    NavController getNavController();

    boolean isTriedAutoConnect();

    void setTriedAutoConnect(boolean triedAutoConnect);

    boolean isAdsFree();

    boolean isGotStreamMode();

    IAPService getIapService();
}
