package com.brilerel.XboxOneController;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.service.IAPService;

public class MainActivity extends AppCompatActivity implements XboxAPI {

    private final XboxController xboxController = new XboxController();
    private IAPService iapService;
    private SharedPreferences sharedpref;
    private boolean triedAutoConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedpref = getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        iapService = new IAPService(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iapService.getBillingClient().endConnection();
    }

    @Override
    public XboxController getXboxController() {
        return xboxController;
    }

    @Override
    public NavController getNavController() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return navHostFragment == null ? null : navHostFragment.getNavController();
    }

    @Override
    public boolean isTriedAutoConnect() {
        return triedAutoConnect;
    }

    @Override
    public void setTriedAutoConnect(boolean triedAutoConnect) {
        this.triedAutoConnect = triedAutoConnect;
    }

    @Override
    public boolean isAdsFree() {
        return Utils.getUserAdsFree(sharedpref);
    }

    @Override
    public boolean isGotStreamMode() {
        return Utils.getUserGotStreamMode(sharedpref);
    }

    @Override
    public IAPService getIapService() {
        return iapService;
    }
}
