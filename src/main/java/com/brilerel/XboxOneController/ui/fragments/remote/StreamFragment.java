/*
 * Shows a game stream with a touch controller overlay on top, and puts the feature behind a
 * one-time in-app purchase. onAttach runs first: it takes the host activity as XboxAPI, loads the
 * preferences and the purchase SKU, and sends a non-owner with no SKU back to the remote screen.
 * onCreateView then binds the views, starts decoding into the texture view if the console
 * controller is connected, applies the opacity and joystick settings, and builds the purchase
 * dialog. Touches on the overlay count toward a rating prompt and, for non-owners, toward
 * reopening the purchase dialog, and billing runs through the host's IAP service.
 */
package com.brilerel.XboxOneController.ui.fragments.remote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.service.ControllerProcessingService;
import com.brilerel.XboxOneController.service.IAPService;
import com.brilerel.XboxOneController.service.RateAppService;
import com.brilerel.XboxOneController.service.stream.MediaCoreConsumer;
import com.brilerel.XboxOneController.views.CustomTextureView;

public class StreamFragment extends RemoteFragment
{
    /**
     * Created in initStream, given the XboxAPI host, and shared with textureView.
     */
    private MediaCoreConsumer gamestreamConsumer;
    private MediaCodec decoder;
    private CustomTextureView textureView;
    /**
     * Set in onAttach from the IAP service; while it is null the purchase dialog cannot be built
     * and the fragment navigates away.
     */
    private SkuDetails streamModeSku;
    /**
     * Built once in configStreamModeDialog, and only for users who do not own the feature. The
     * overlay touch listener shows it and updateUserStreamMode dismisses it.
     */
    private AlertDialog getStreamModeDialog;
    /**
     * Its alpha carries the controls-opacity setting.
     */
    private LinearLayout controlsLayout;


    /**
     * fetchLayouts must run before initStream, controlsOpacitySettings and
     * joysticksSwitchSettings, since those use the views it assigns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.stream_fragment, container, false);
        // Read once here and used later by the back button's vibration.
        controllerVibrateStrength = Utils.getControllerVibrateStrength(sharedpref);
        setStreamMode(true);
        fetchLayouts(root);
        initJoystick(root);

        initLayoutsHeights();
        initStream();
        controlsOpacitySettings(root);
        joysticksSwitchSettings(root);
        // Runs last because, on failure, it navigates away from this screen.
        configStreamModeDialog();
        return root;
    }

    /**
     * Runs before onCreateView, so streamModeSku and sharedpref are ready when the dialog is
     * built.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement XboxAPI, or this cast throws ClassCastException.
        if(xboxAPI == null)
            xboxAPI = (XboxAPI) context;
        if(xboxAPI != null)
        {
            IAPService iapService = xboxAPI.getIapService();
            if(iapService != null)
                this.streamModeSku = iapService.getStreamModeSku();
        }
        sharedpref = context.getSharedPreferences("xboxAppSettings", 0);
        // Owners skip the SKU check, and non-owners with no SKU cannot buy, so they are sent back
        // to the remote screen.
        if(Utils.getUserGotStreamMode(sharedpref))
            return;
        else if(this.streamModeSku == null)
        {
            NavController navController = xboxAPI.getNavController();
            if(navController != null)
                navController.navigate(R.id.navigation_remote);
        }
    }

    private void configStreamModeDialog() {
        if (!isUserGotStreamMode())
        {
            getStreamModeDialog = (AlertDialog)getBuyStreamModeDialog();
            if(getStreamModeDialog == null)
            {
                showToast("Can't Stream right now, please try again later");
                xboxAPI.getNavController().navigate(R.id.navigation_remote);
                return;
            }
            // Not cancelable, so the user can leave it only by paying or by pressing cancel, which
            // navigates away.
            getStreamModeDialog.setCancelable(false);

            // Shown at once only when Utils reports it was shown before; otherwise it waits for
            // the press count in initController.
            if(Utils.isShowedGetStreamDialog(sharedpref))
                getStreamModeDialog.show();
        }
    }

    /**
     * Returns null after a toast and navigation when the fragment is detached or no SKU is loaded.
     * The price text comes from the SKU, so a price of 2.99 gives "Pay 2.99" on the layout button
     * and "Get it for 2.99" on the positive button.
     */
    private AlertDialog getBuyStreamModeDialog()
    {
        final FragmentActivity activity = getActivity();
        if (activity == null || streamModeSku == null)
        {
            showToast("Can't Stream right now, please try again later");
            xboxAPI.getNavController().navigate(R.id.navigation_remote);
            return null;
        }
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_get_stream_version, null);

        String price = streamModeSku == null ? "" : streamModeSku.getPrice();
        String payString = "Pay " + price;
        String getText = "Get it for " + price;
        Button payButton = dialogLayout.findViewById(R.id.button_pay_stream);
        TextView dialogTxt = dialogLayout.findViewById(R.id.get_stream_dialog_msg);
        payButton.setText(payString);
        dialogTxt.setText("Hi! You can get access for the Stream Mode Feature for just " + price +
                ". It's one payment and you get to join all the rest that already enjoying the feature for LIFE!");
        // The layout's pay button and the dialog's positive button both start the same billing
        // flow.
        payButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                updateUserStreamMode(activity);
            }
        }));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        builder.setPositiveButton(getText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateUserStreamMode(activity);
            }
        })
                .setNeutralButton(activity.getResources().getString(R.string.cancel_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        xboxAPI.getNavController().navigate(R.id.navigation_remote);
                    }
                });
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        return builder.create();
    }

    /**
     * Does nothing for owners; otherwise it launches the Play Billing flow for the SKU and closes
     * the dialog, and this method does not write the ownership flag.
     */
    private void updateUserStreamMode(Activity activity)
    {
        if(Utils.getUserGotStreamMode(sharedpref))
            return;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(streamModeSku).build();
        xboxAPI.getIapService().getBillingClient().launchBillingFlow(activity, flowParams).getResponseCode();
        getStreamModeDialog.dismiss();
    }

    /**
     * Builds the overlay buttons from the "rc_stream" raw file and routes every overlay touch
     * through the listener below.
     */
    @Override
    protected void initController()
    {
        ControllerProcessingService controllerProcessingService = new ControllerProcessingService();
        String controllerRawFileName = getControllerRawFileName();
        String controllerImageFileName = getControllerImageFileName();
        controllerImageView.setImageResource(Utils.getRemoteDrawable(context, controllerImageFileName));
        createControllerButtons(controllerProcessingService, controllerRawFileName);
        controllerLayoutViewShrink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                // Asks for a rating only on a finger-up when the press counter equals
                // MIN_PRESS_BEFORE_RATING exactly, on the first recorded controller connection,
                // and while connected.
                if(getButtonPressCounter() == MIN_PRESS_BEFORE_RATING && Utils.getNumOfControllerConnections(sharedpref) == 1 && ev.getActionMasked() == MotionEvent.ACTION_UP)
                    if(xboxAPI.getXboxController().isConnected())
                        RateAppService.showRateDialog(getActivity(), true);
                // For non-owners, every finger-up from the eleventh press on reopens the purchase
                // dialog while connected and records that it was shown; the event still goes to
                // handleTouchEvent.
                if(!isUserGotStreamMode() && getButtonPressCounter() >= 11 && ev.getActionMasked() == MotionEvent.ACTION_UP)
                    if(xboxAPI.getXboxController().isConnected()) {
                        getStreamModeDialog.show();
                        sharedpref.edit().putBoolean("SHOWED_GET_STREAM_DIALOG", true).apply();
                    }
                return handleTouchEvent(ev);
            }
        });
    }

    /**
     * The saved setting and the switch use the same rule: hiding the row also calls
     * resetJoysticks.
     */
    private void joysticksSwitchSettings(View root) {
        boolean showJoysticks = Utils.isShowJoysticks(sharedpref);
        if(!showJoysticks)
        {
            joysticksRow.setVisibility(View.GONE);
            resetJoysticks();
        }
        Switch showJoysticksSwitch = root.findViewById(R.id.show_joysticks_switch);
        showJoysticksSwitch.setChecked(showJoysticks);

        showJoysticksSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click arrives.
                if(showJoysticksSwitch.isChecked()) {
                    joysticksRow.setVisibility(View.VISIBLE);
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", true).apply();
                }
                else {
                    joysticksRow.setVisibility(View.GONE);
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", false).apply();
                    resetJoysticks();
                }
            }
        });
    }

    /**
     * Opacity is stored as 0 to 10 and scaled by 0.1, so a stored 7 gives alpha 0.7.
     */
    private void initStream()
    {
        gamestreamConsumer = new MediaCoreConsumer();
        controlsLayout.setAlpha(Utils.getControlsOpacityValue(sharedpref) * 0.1f);
        gamestreamConsumer.setXboxAPI(xboxAPI);
        textureView.setGamestreamConsumer(gamestreamConsumer);
        startStream();
    }

    @Override
    protected void fetchLayouts(View root)
    {
        controllerLayoutViewShrink = root.findViewById(R.id.controller_button_overlay_shrink);
        controllerImageView = root.findViewById(R.id.controllerImage);
        controllerRow = root.findViewById(R.id.controller_linear_layout_row);
        joysticksRow = root.findViewById(R.id.joysticks_linear_layout_row);
        controlsLayout = root.findViewById(R.id.controls_layout);
        textureView = root.findViewById(R.id.textureView);

        Button backToControllerButton = root.findViewById(R.id.back_to_controller);
        backToControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the strength read in onCreateView.
                Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
                xboxAPI.getNavController().navigate(R.id.navigation_remote);
            }
        });
    }

    /**
     * When the console controller is not connected, no decoding starts.
     */
    private void startStream()
    {
        if(xboxAPI.getXboxController().isConnected())
            gamestreamConsumer.startDecoding();
    }

    @Override
    protected String getControllerImageFileName(){
        return "rc_stream";
    }
    @Override
    protected String getControllerRawFileName(){
        return "rc_stream";
    }

    /**
     * Reads the preference on each call, so a purchase that completes during the session is picked
     * up.
     */
    private boolean isUserGotStreamMode(){
        return Utils.getUserGotStreamMode(sharedpref);
    }

    private void controlsOpacitySettings(View root){
        SeekBar controlsOpacitySeekBar;
        int opacityValue = Utils.getControlsOpacityValue(sharedpref);

        LinearLayout opacityLayout = root.findViewById(R.id.layout_opacity_seekbar);
        // When this is off, the seek bar stays hidden, but initStream has already applied the
        // saved opacity.
        if(!Utils.isEnableControlsOpacityFromStream(sharedpref))
        {
            opacityLayout.setVisibility(View.GONE);
            return;
        }

        controlsOpacitySeekBar = root.findViewById(R.id.controls_opacity_value_seekbar_in_remote);
        controlsOpacitySeekBar.setProgress(opacityValue);

        // A maximum of 10 matches the 0.1 alpha scale.
        controlsOpacitySeekBar.setMax(10);
        controlsOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Changes apply live while dragging, so progress 4 gives alpha 0.4.
                controlsLayout.setAlpha(progress * 0.1f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved once, when the drag ends, not on every step.
                sharedpref.edit().putInt("CONTROLS_OPACITY_VALUE_KEY", seekBar.getProgress()).apply();
            }
        });
    }
}
