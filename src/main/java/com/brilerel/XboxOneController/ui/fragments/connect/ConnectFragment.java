/*
 * Lets the user pick a console to control, either found by an SSDP search on the local network or
 * typed in as an IP address, and moves to the remote screen once a connection succeeds. The host
 * activity is cast to XboxAPI in onAttach and supplies the controller and navigation that nearly
 * every method uses, so it must be attached before the view is built. A Wi-Fi state receiver
 * registered in onStart drives the layout and starts discovery, and discovery results reach the
 * list through updateDeviceList on the UI thread. List taps, the manual dialog and auto-connect
 * all end in connect, whose callback saves the address on success or restores the list on failure.
 */
package com.brilerel.XboxOneController.ui.fragments.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.brilerel.XboxOneController.DeviceListAdapter;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.model.DiscoveredDevice;
import com.brilerel.XboxOneController.remote.service.IsConnectedCallback;

import io.resourcepool.ssdp.client.SsdpClient;
import io.resourcepool.ssdp.client.response.SsdpResponse;
import io.resourcepool.ssdp.model.DiscoveryListener;
import io.resourcepool.ssdp.model.SsdpRequest;
import io.resourcepool.ssdp.model.SsdpService;
import io.resourcepool.ssdp.model.SsdpServiceAnnouncement;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ConnectFragment extends Fragment {

    /**
     * Rebuilt around discoveredDevices in resetDeviceList, and notified after each change to that
     * list.
     */
    private DeviceListAdapter adapter;
    private ListView devicesList;
    /**
     * Backing list that the adapter displays. Each reset replaces it rather than clearing it, and
     * it is changed only on the UI thread.
     */
    private ArrayList<DiscoveredDevice> discoveredDevices = new ArrayList<>();
    /**
     * Application context, so it is not tied to the activity's lifetime. It is also used to
     * register and unregister the Wi-Fi receiver.
     */
    private Context context;
    private SharedPreferences sharedpref;
    private LinearLayout enableWifiContainer;
    private LinearLayout deviceListContainer;
    private LinearLayout tryingConnectContainer;
    private LinearLayout mainContent;
    private RelativeLayout addressManuallyContainer;
    private XboxAPI xboxAPI;
    private RelativeLayout searchingTextNoteContainer;
    private RelativeLayout refreshTextNoteContainer;
    private TextView tryConnectingText;
    private TextView cancelConnection;
    /**
     * At most one search runs at a time, because discover stops the previous client before
     * creating a new one and onStop stops the current one.
     */
    private SsdpClient ssdpClient;

    public static ConnectFragment newInstance() {
        return new ConnectFragment();
    }

    /**
     * The isConnected check relies on xboxAPI already being set by onAttach. Navigating away does
     * not return early, so the rest of the view is still inflated, wired up and returned.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // immediate navigate if controller already connected
        if (xboxAPI.getXboxController().isConnected()) {
            xboxAPI.getNavController().navigate(R.id.navigation_remote);
        }

        context = getActivity().getApplicationContext();
        View root = inflater.inflate(R.layout.connect_fragment, container, false);
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);

        fetchDataFromView(root);

        refreshTextNoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discover();
            }
        });

        // The ListView needs an adapter before discovery adds rows. Discovery resets the list
        // again when the Wi-Fi receiver reports Wi-Fi as on.
        resetDeviceList();

        // handle click on discovered device
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while an attempt is in flight, so a second tap cannot start another
                // attempt on top of the first.
                if (xboxAPI.getXboxController().isConnecting()) {
                    Snackbar.make(view, "Please wait, trying to connect", Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    return;
                }

                // position can index discoveredDevices directly because the adapter was built over
                // that same list.
                DiscoveredDevice device = discoveredDevices.get(position);
                String ip = String.valueOf(device.getIpAddress());
                String friendlyName = device.getFriendlyName();

                connectAndUpdateLayout(ip, friendlyName);
            }
        });

        // handle click on button to add ip address
        AlertDialog manuallyConnectDialog = getManuallyConnectDialog();
        // The dialog is built once per view, so its IP field holds the saved address as it was
        // when the view was created.
        addressManuallyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (xboxAPI.getXboxController().isConnecting()) {
                    Snackbar.make(view, "Please wait, trying to connect", Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    return;
                }

                manuallyConnectDialog.show();
                // Repeats the builder's non-cancelable setting on the dialog itself, so only its
                // buttons dismiss it.
                manuallyConnectDialog.setCancelable(false);
            }
        });

        // handles stop connecting
        cancelConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Snackbar.make(view, "Canceled Connection", Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();

                // The layout is restored before disconnect, so if the pending isConnected callback
                // then reports failure, it finds mainContent visible and skips its own message.
                // The notes are swapped after updateLayouts because that call makes the searching
                // note visible.
                updateLayouts(false);
                searchingTextNoteContainer.setVisibility(View.GONE);
                refreshTextNoteContainer.setVisibility(View.VISIBLE);
                xboxAPI.getXboxController().disconnect();
            }
        });

        return root;
    }

    /**
     * Auto-connect needs the save-last-IP setting on and Wi-Fi connected, and runs only while the
     * host's triedAutoConnect flag is unset. The flag is set only once an attempt starts, so an
     * empty saved IP leaves it unset and the check runs again the next time the view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // auto connect if enabled;
        if (!xboxAPI.getXboxController().isConnected()) {
            if (Utils.isEnableSaveLastConnectedIP(sharedpref) && Utils.isWifiConnected(context)) {
                if (!xboxAPI.isTriedAutoConnect()) {
                    String ip = Utils.getLastConnectedIP(sharedpref);

                    if (!"".equals(ip)) {
                        Snackbar.make(view, "Please wait, Connecting to saved controller...", Snackbar.LENGTH_LONG)
                                .setAction("No action", null).show();

                        // Calls connect directly and skips connectAndUpdateLayout, so the list
                        // stays visible during the attempt, and a failure shows no message because
                        // mainContent is visible. The name comes from the xboxDevicename
                        // preference and defaults to empty.
                        connect(ip, sharedpref.getString("xboxDevicename", ""));
                        xboxAPI.setTriedAutoConnect(true);
                    }
                }
            }
        } else {
            Snackbar.make(view, "Controller already connected!", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
        }
    }

    /**
     * Caches the views this fragment toggles. The trying-to-connect and enable-Wi-Fi panels start
     * hidden until updateLayouts or the Wi-Fi receiver shows them.
     */
    private void fetchDataFromView(View root) {
        mainContent = root.findViewById(R.id.main_content);
        devicesList = root.findViewById(R.id.device_list);
        deviceListContainer = root.findViewById(R.id.device_list_container);
        addressManuallyContainer = root.findViewById(R.id.row_add_device_manually_father_container);

        tryingConnectContainer = root.findViewById(R.id.trying_to_connect_container);
        tryingConnectContainer.setVisibility(View.GONE);
        tryConnectingText = root.findViewById(R.id.trying_to_connect_text);
        cancelConnection = root.findViewById(R.id.cancel_connection);

        enableWifiContainer = root.findViewById(R.id.enable_wifi_container);
        enableWifiContainer.setVisibility(View.GONE);

        searchingTextNoteContainer = root.findViewById(R.id.searching_note_container);
        refreshTextNoteContainer = root.findViewById(R.id.refresh_note_container);
    }

    /**
     * Shared entry point for list taps and the manual dialog. It rejects an empty or invalid
     * address, and refuses while already connected, each with a snackbar. Only after both checks
     * does it switch to the connecting panel and call connect.
     */
    private void connectAndUpdateLayout(String ip, String friendlyName) {

        View root = getView();
        // The non-short-circuit | means isValidIPAddress is also called when the string is empty.
        if ("".equals(ip) | !Utils.isValidIPAddress(ip)) {
            Snackbar.make(root, "Invalid ip address", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();

            return;
        }
        // prevent connect if controller already connected
        if (xboxAPI.getXboxController().isConnected()) {
            Snackbar.make(root, "Controller already connected!", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();

            return;
        }


        updateLayouts(true, friendlyName, ip);

        connect(ip, friendlyName);

    }

    /**
     * Starts a fresh SSDP search for MediaRenderer devices. It clears the list, shows the
     * searching note, then replaces any running client. It returns with no effect when the
     * fragment has no activity, because results must be posted through that activity to the UI
     * thread.
     */
    private void discover() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        resetDeviceList();

        searchingTextNoteContainer.setVisibility(View.VISIBLE);
        refreshTextNoteContainer.setVisibility(View.GONE);

        // one search at a time: the last one stops before a new one starts
        if (ssdpClient != null) {
            ssdpClient.stopDiscovery();
        }
        ssdpClient = SsdpClient.create();
        ssdpClient.discoverServices(
                SsdpRequest
                        .builder()
                        .serviceType("urn:schemas-upnp-org:device:MediaRenderer:1")
                        .build(),

                new DiscoveryListener() {
                    @Override
                    public void onServiceDiscovered(SsdpService service) {
                        // Each nested check skips a result that lacks a service, an original
                        // response or a header map. Results are handed to updateDeviceList, which
                        // posts the view and list work to the UI thread.
                        if (service != null) {
                            SsdpResponse response = service.getOriginalResponse();
                            if (response != null) {
                                Map<String, String> headers = response.getHeaders();
                                if (headers != null) {
                                    String ipAddress;
                                    String deviceFriendlyName;

                                    // A SERVER header value containing microsoft, in any letter
                                    // case, marks the console and gets the fixed name XBOXONE. Any
                                    // other device is named by its host name, which InetAddress
                                    // may resolve by reverse lookup. Both branches use the
                                    // responder's address as the IP.
                                    if (headers.containsKey("SERVER") && headers.get("SERVER").toLowerCase().contains("microsoft")) {
                                        ipAddress = service.getRemoteIp().getHostAddress();
                                        deviceFriendlyName = "XBOXONE";
                                    } else {
                                        ipAddress = service.getRemoteIp().getHostAddress();
                                        deviceFriendlyName = service.getRemoteIp().getHostName();
                                    }

                                    updateDeviceList(ipAddress, deviceFriendlyName, activity);

                                }
                            }
                        }
                    }

                    // On failure the searching note is swapped for the refresh note on the UI
                    // thread, so the user can start another search by tapping it.
                    @Override
                    public void onFailed(Exception ex) {
                        activity.runOnUiThread(() -> {
                            searchingTextNoteContainer.setVisibility(View.GONE);
                            refreshTextNoteContainer.setVisibility(View.VISIBLE);
                        });
                    }

                    // Announcements are ignored, so only responses to the search add devices.
                    @Override
                    public void onServiceAnnouncement(SsdpServiceAnnouncement ssdpServiceAnnouncement){}
                });
    }

    private void updateDeviceList(String ipAddress, String deviceFriendlyName, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The set of known addresses is rebuilt from the list for each response.
                    Set<String> knownIpAddresses = discoveredDevices.stream().map(DiscoveredDevice::getIpAddress).collect(Collectors.toSet());
                    if (!knownIpAddresses.contains(ipAddress)) {
                        discoveredDevices.add(new DiscoveredDevice(deviceFriendlyName, ipAddress));
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    discoveredDevices.add(new DiscoveredDevice(deviceFriendlyName, ipAddress));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Falls back to the activity's application context if context is not yet set. Because a new
     * list object is made instead of clearing the old one, the adapter is rebuilt around it and
     * set on the ListView again.
     */
    private void resetDeviceList() {
        if (context == null)
            context = getActivity().getApplicationContext();

        discoveredDevices = new ArrayList<>();
        adapter = new DeviceListAdapter(discoveredDevices, context);
        devicesList.setAdapter(adapter);
    }

    /**
     * Empty name and address are passed because they appear only in the connecting text, which
     * this branch does not use.
     */
    private void updateLayouts(boolean isConnecting) {
        updateLayouts(isConnecting, "", "");
    }

    /**
     * Swaps between the connecting panel, whose text shows the name and address, and the main
     * content with the device list and searching note. The refresh note and the enable-Wi-Fi panel
     * are left untouched.
     */
    @SuppressLint("SetTextI18n")
    private void updateLayouts(boolean isConnecting, String deviceName, String ipAddress) {

        if (isConnecting) {
            tryConnectingText.setText("Trying to connect to device: \n" + deviceName + " (" + ipAddress + ")");
            tryingConnectContainer.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            deviceListContainer.setVisibility(View.GONE);
            searchingTextNoteContainer.setVisibility(View.GONE);
        } else {
            tryingConnectContainer.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
            deviceListContainer.setVisibility(View.VISIBLE);
            searchingTextNoteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the connection and waits for the controller's isConnected callback. It does nothing
     * for an empty IP or while already connected. The view and activity are read once here and
     * reused by the callback.
     */
    private void connect(String ip, String friendlyName) {
        if (!"".equals(ip) && !xboxAPI.getXboxController().isConnected()) {

            View root = getView();
            Activity activity = getActivity();

            xboxAPI.getXboxController().connect(ip);
            xboxAPI.getXboxController().isConnected(new IsConnectedCallback() {
                @Override
                public void onComplete(boolean isConnected) {
                    if (isConnected) {
                        // Only a successful connection stores the address and name, which later
                        // feed auto-connect and the manual dialog's default text.
                        Utils.updateIpAddressOnSharedPref(sharedpref, ip, friendlyName);

                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Navigation is posted to the UI thread, and it is skipped if
                                    // the fragment had no activity when connect was called.
                                    xboxAPI.getNavController().navigate(R.id.navigation_remote);
                                }
                            });
                        }
                    } else {
                        // A visible mainContent means the connecting panel is not showing, as
                        // after a cancel or during auto-connect, so no failure message is shown.
                        if (mainContent.getVisibility() != View.VISIBLE) {
                            activity.runOnUiThread(() -> {
                                updateLayouts(false, friendlyName, ip);
                                // Any exception from building or showing the snackbar is printed
                                // instead of being thrown on the UI thread.
                                try {
                                    Snackbar.make(root, "Couldn't connect - try again or try another device", Snackbar.LENGTH_LONG)
                                            .setAction("No action", null).show();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }

                            });
                        }

                        // Runs on every failed attempt, whether or not a message was shown.
                        xboxAPI.getXboxController().disconnect();
                    }
                }
            });
        }
    }

    /**
     * The host must implement XboxAPI. Otherwise the cast fails and is rethrown with a message
     * naming the context. It is set here so it is ready before onCreateView.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement XboxAPI");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // implement the wifi listener
    public void onStart(){
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // Wi-Fi state at once. That lays out the screen and starts discovery if Wi-Fi is on.
        super.onStart();

        // register the listener
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);
    }


    public void onStop(){
        // Must pair with the registration in onStart, because unregistering a receiver that is not
        // registered throws.
        super.onStop();

        // unregister
        context.unregisterReceiver(wifiStateReceiver);
        // the search starts again with the Wi-Fi state when the screen starts again
        if (ssdpClient != null) {
            ssdpClient.stopDiscovery();
        }
    }

    /**
     * Builds the manual IP dialog but does not show it. Its field is prefilled with the saved IP.
     * The positive button sends the typed text through connectAndUpdateLayout with the fixed label
     * (Added manually), and the neutral button only cancels.
     */
    @SuppressLint("InflateParams")
    private AlertDialog getManuallyConnectDialog() {
        FragmentActivity activity = getActivity();

        View manuallyInput = LayoutInflater.from(activity).inflate(R.layout.dialog_manually_connect, null);
        EditText ipAddressInput = manuallyInput.findViewById(R.id.row_manually_input_edit_text);
        ipAddressInput.setText(Utils.getLastConnectedIP(sharedpref));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setPositiveButton(
                activity.getResources().getString(R.string.connect_dialog_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        String ip = String.valueOf(ipAddressInput.getText());

                        connectAndUpdateLayout(ip, "(Added manually)");

                    }
                })
                .setNeutralButton(
                        activity.getResources().getString(R.string.cancel_dialog_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        builder.setCancelable(false);
        builder.setView(manuallyInput);

        return builder.create();
    }

    /**
     Wifi state listener
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread and can touch views
        // directly.
        public void onReceive(Context c, Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    // While an attempt is in flight the connecting panel stays up, but discovery
                    // still restarts and refills the hidden list.
                    if (!xboxAPI.getXboxController().isConnecting()) {
                        tryingConnectContainer.setVisibility(View.GONE);
                        mainContent.setVisibility(View.VISIBLE);
                        deviceListContainer.setVisibility(View.VISIBLE);
                        enableWifiContainer.setVisibility(View.GONE);
                        searchingTextNoteContainer.setVisibility(View.VISIBLE);
                    }

                    discover();
                    break;

                case WifiManager.WIFI_STATE_DISABLED:
                    // Wi-Fi off hides everything except the enable-Wi-Fi panel, and the enabled
                    // case hides that panel again.
                    tryingConnectContainer.setVisibility(View.GONE);
                    mainContent.setVisibility(View.GONE);
                    deviceListContainer.setVisibility(View.GONE);
                    enableWifiContainer.setVisibility(View.VISIBLE);
                    searchingTextNoteContainer.setVisibility(View.GONE);

                    break;

                // Transitional states change nothing, so the layout waits for the final enabled or
                // disabled state.
                case WifiManager.WIFI_STATE_DISABLING:
                    break;

                case WifiManager.WIFI_STATE_ENABLING:
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
