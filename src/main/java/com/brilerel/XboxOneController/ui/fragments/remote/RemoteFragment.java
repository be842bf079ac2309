/*
 * Shows an on-screen gamepad image with two virtual thumbsticks and relays touches to a controller
 * connection reached through the hosting activity, which onAttach casts to XboxAPI. onCreateView
 * inflates the layout, loads preferences, sizes the two rows and creates a one-thread scheduler,
 * then onViewCreated tries a saved-IP auto-connect and builds the button hit rectangles once the
 * image is laid out. Touches on the overlay are hit-tested against controllerButtons and sent as
 * press or release commands, while stick moves become analog axis values scaled by
 * XBOX_CONTROL_CONST. Each press raises buttonPressCounter, which triggers a rating prompt, and
 * the first single-finger release schedules a recurring popup that shows a premium or more-apps
 * dialog on the main thread.
 */
package com.brilerel.XboxOneController.ui.fragments.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.model.ControllerButton;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;
import com.brilerel.XboxOneController.remote.service.IsConnectedCallback;
import com.brilerel.XboxOneController.service.ControllerProcessingService;
import com.brilerel.XboxOneController.service.RateAppService;
import com.brilerel.XboxOneController.ui.dialogs.MoreAppsDialog;
import com.brilerel.XboxOneController.ui.dialogs.PurchasePremiumFeaturesDialog;
import com.brilerel.XboxOneController.views.ControllerLayoutView;
import com.brilerel.XboxOneController.views.JoystickView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteFragment extends Fragment {

    /**
     * The rating dialog opens on an ACTION_UP only while buttonPressCounter equals exactly this
     * value and exactly one controller connection has been recorded.
     */
    public static final int MIN_PRESS_BEFORE_RATING = 6;
    public static final int MIN_PRESS_BEFORE_STREAM_BUY = 11;
    /**
     * Full-scale axis magnitude: the stick direction's unit vector is multiplied by this, so angle
     * 90 gives x of about 0 and y of 32767.
     */
    public static final int XBOX_CONTROL_CONST = 32767;
    /**
     * Seconds before the first popup check after initAds schedules it.
     */
    protected static final int INITIAL_SECONDS_DELAY_BEFORE_POPUP = 150;
    /**
     * Popup period in minutes, converted to seconds as 5 * 60 = 300 when scheduled.
     */
    protected static final int MINUTE_BEFORE_POP_UP = 5; // 5 minutes

    protected XboxAPI xboxAPI;
    /**
     * Hit-test list; it is replaced from a posted runnable after layout, so until then it is empty
     * and handleTouchEvent returns false for every touch.
     */
    protected ArrayList<ControllerButton> controllerButtons = new ArrayList<>();

    protected ControllerLayoutView controllerLayoutViewShrink;
    protected ImageView controllerImageView;
    protected LinearLayout controllerRow;
    protected LinearLayout joysticksRow;

    protected JoystickView joystickLeftThumb;
    protected JoystickView joystickRightThumb;

    protected Context context;
    protected Toast mToast;
    protected SharedPreferences sharedpref;

    protected int controllerVibrateStrength;
    /**
     * Created in onCreateView and shut down in onDestroyView; initAds schedules the popup task on
     * it.
     */
    private ScheduledExecutorService scheduler;
    protected Random random = new Random();

    private PurchasePremiumFeaturesDialog purchasePremiumFeaturesDialog;
    private MoreAppsDialog moreAppsDialog;
    private FragmentManager fragManager;

    /**
     * Set on the first touch and refreshed whenever a scheduled popup check skips showing a
     * dialog.
     */
    protected long lastInterstitialShow;
    protected long lastControllerPress;
    /**
     * Incremented on each press-down sent to the controller, single or multi-touch.
     */
    protected int buttonPressCounter = 0;

    /**
     * Keeps initAds from scheduling more than once per view; reset to false in each onCreateView.
     */
    private boolean adsInitialized = false;
    protected boolean isStreamMode;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.remote_fragment, container, false);
        // The application context is kept for preferences, toasts and the vibrator service rather
        // than the activity itself.
        context = getActivity().getApplicationContext();
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        controllerVibrateStrength = Utils.getControllerVibrateStrength(sharedpref);
        adsInitialized = false;
        // A fresh executor per view, because the previous one was shut down in onDestroyView.
        this.scheduler = Executors.newScheduledThreadPool(1);
        // Stream mode must be false before initLayoutsHeights runs so that 50 pixels are reserved
        // per row.
        setStreamMode(false);

        // fetchLayouts has to run before initLayoutsHeights, which sets layout params on the rows
        // it assigns.
        fetchLayouts(root);
        // Relies on xboxAPI already set in onAttach, which runs before onCreateView.
        initJoystick(root);
        initLayoutsHeights();

        configAndShowGotoStream(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(scheduler != null){
            try{
                // The field is not cleared here; onCreateView creates a new executor for the next
                // view.
                scheduler.shutdown();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public boolean isStreamMode() {
        return isStreamMode;
    }

    public void setStreamMode(boolean streamMode) {
        isStreamMode = streamMode;
    }

    protected void fetchLayouts(View root) {
        this.controllerLayoutViewShrink = root.findViewById(R.id.controller_button_overlay_shrink);
        this.controllerImageView = root.findViewById(R.id.controllerImage);
        this.controllerRow = root.findViewById(R.id.controller_linear_layout_row);
        this.joysticksRow = root.findViewById(R.id.joysticks_linear_layout_row);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // If not yet connected an auto-connect is attempted; otherwise reopening the screen counts
        // as another connection.
        if (!xboxAPI.getXboxController().isConnected()) {
            connectControllerOnLoad(root);
        } else {
            Utils.updateNumOfControllerConnections(sharedpref);
        }
        xboxAPI.getXboxController().setControllerView(root);

        // initialize relevant controller data
        initController();

    }

    protected void initController() {
        final ControllerProcessingService controllerProcessingService = new ControllerProcessingService();
        final String controllerRawFileName = getControllerRawFileName();
        final String controllerImageFileName = getControllerImageFileName();
        // The drawable is resolved by its resource name from getControllerImageFileName, so
        // subclasses can swap the image.
        controllerImageView.setImageResource(Utils.getRemoteDrawable(context, controllerImageFileName));
        createControllerButtons(controllerProcessingService, controllerRawFileName);

        this.controllerLayoutViewShrink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // All four conditions must hold: exact press count, exactly one recorded
                // connection, a finger lift, and a live connection.
                if (getButtonPressCounter() == MIN_PRESS_BEFORE_RATING &&
                        Utils.getNumOfControllerConnections(sharedpref) == 1 &&
                        motionEvent.getActionMasked() == MotionEvent.ACTION_UP &&
                        xboxAPI.getXboxController().isConnected()) {
                    RateAppService.showRateDialog(getActivity(), true);
                }
                // Returning true consumes the event so the overlay keeps receiving the rest of the
                // gesture.
                return handleTouchEvent(motionEvent);
            }
        });
    }

    protected int getButtonPressCounter() {
        return this.buttonPressCounter;
    }

    /**
     * Variant that waits for a global layout pass, removes its own listener so it runs once, and
     * also draws the hit rectangles on the overlay via makeCanvasOnLayout.
     */
    protected void createControllerButtonsDEBUG(final ControllerProcessingService controllerProcessingService, final String controllerRawFileName) {
        // Runs once the image view has been laid out.
        this.controllerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the layout listener
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    controllerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    controllerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int componentWidth = controllerImageView.getWidth();
                int componentHeight = controllerImageView.getHeight();

                controllerButtons = controllerProcessingService.processButtons(context, controllerRawFileName, componentWidth, componentHeight);
                makeCanvasOnLayout(controllerLayoutViewShrink);
            }
        });
    }

    protected void createControllerButtons(final ControllerProcessingService controllerProcessingService, final String controllerRawFileName) {
        // Runs once the image view has been laid out.
        this.controllerImageView.post(new Runnable() {
            @Override
            public void run() {
                int componentWidth = controllerImageView.getWidth();
                int componentHeight = controllerImageView.getHeight();
                controllerButtons = controllerProcessingService.processButtons(context, controllerRawFileName, componentWidth, componentHeight);
            }
        });
    }

    /**
     * Sets up the periodic premium features / more apps popups.
     */
    protected void initAds() {
        // Ads-free users never get the popup task scheduled.
        if (!xboxAPI.isAdsFree()) {

            // if ads are already initialized, finish method execution
            if (adsInitialized) {
                return;
            }
            adsInitialized = true;

            // Throws a NullPointerException if the fragment is no longer attached to an activity.
            fragManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            moreAppsDialog = new MoreAppsDialog();
            purchasePremiumFeaturesDialog = new PurchasePremiumFeaturesDialog();

            // run every X seconds
            if (this.scheduler == null) { // can be shut down in onDestroyView
                this.scheduler = Executors.newScheduledThreadPool(1);
            }
            // First run after 150 seconds, then every 300 seconds; each run posts to the main
            // looper because dialogs must be shown on the UI thread.
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // the pop-ups are shown and dismissed on the UI thread
                    new Handler(Looper.getMainLooper()).post(RemoteFragment.this::determineShowInterstitialAd);
                }
            }, INITIAL_SECONDS_DELAY_BEFORE_POPUP, MINUTE_BEFORE_POP_UP * 60L, TimeUnit.SECONDS);
        }

    }


    //region ADS

    private void configAndShowGotoStream(View root) {
        // Only the wrapper gets a click listener; tapping it takes the same path as the STREAM
        // button.
        RelativeLayout bannerWrapper = root.findViewById(R.id.banner_wrapper);
        LinearLayout bannerContainer = root.findViewById(R.id.banner_container);
        bannerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navToStream();
            }
        });
    }

    private void showInterstitialAd() {
        if (xboxAPI.isAdsFree()) {
            return;
        }
        // Skips the tick entirely while either dialog is on screen.
        if ((!purchasePremiumFeaturesDialog.isVisible()) && (!moreAppsDialog.isVisible())) {
            // vibrate before showing the dialog
            Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);

            // nextInt(10) + 1 yields 1 to 10; values 5 through 10 pass, so 6 of 10 ticks pick the
            // premium dialog and 4 of 10 pick the more-apps dialog.
            boolean showShrink = (random.nextInt(10) + 1) >= 5;
            if (showShrink) {
                // A dialog that is added but not visible is dismissed instead of shown, so a later
                // tick can show it again.
                if (purchasePremiumFeaturesDialog.isAdded()) {
                    purchasePremiumFeaturesDialog.dismiss();
                } else {
                    purchasePremiumFeaturesDialog.show(fragManager, "DialogFragPremiumFeatures");
                }
            } else {
                if (moreAppsDialog.isAdded()) {
                    moreAppsDialog.dismiss();
                } else {
                    moreAppsDialog.show(fragManager, "DialogFragMoreApps");
                }
            }
        }
    }

    protected void connectControllerOnLoad(View root) {
        boolean isConnected = false;
        // Auto-connect needs saving enabled, an active Wi-Fi link, and no earlier attempt; the
        // tried flag lives on xboxAPI, so it survives recreation of this fragment.
        if (Utils.isEnableSaveLastConnectedIP(sharedpref) && Utils.isWifiConnected(context) && !xboxAPI.isTriedAutoConnect()) {
            String ipAddress = Utils.getLastConnectedIP(sharedpref);
            // An empty stored address means nothing was saved, and the not-connected message is
            // shown instead.
            if (!"".equals(ipAddress)) {
                Snackbar.make(root, "Please wait, Connecting to saved controller...", Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();
                // Here the flag means an attempt was started, which suppresses the not-connected
                // snackbar; connect reports the real outcome.
                isConnected = true;
                xboxAPI.setTriedAutoConnect(true); // so the auto connect runs only once
                String friendlyName = sharedpref.getString("xboxDevicename", "");
                connect(ipAddress, friendlyName);
            }
        }

        if (!isConnected) {
            Snackbar.make(root, "Controller is not connected!", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
        }
    }

    protected void connect(final String ip, final String friendlyName) {
        // View and activity are captured now because the callback reports back later through
        // activity.runOnUiThread.
        final View view = getView();
        final Activity activity = getActivity();
        xboxAPI.getXboxController().connect(ip);
        // On success the IP and name are persisted and the connection count is incremented before
        // the UI is told.
        xboxAPI.getXboxController().isConnected(new IsConnectedCallback() {
            @Override
            public void onComplete(boolean isConnected) {
                if (isConnected) {
                    Utils.updateIpAddressOnSharedPref(sharedpref, ip, friendlyName);
                    Utils.updateNumOfControllerConnections(sharedpref);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be gone by the time the callback runs, so any failure
                            // building the snackbar is only logged.
                            try {
                                Snackbar.make(view, "Controller is now connected", Snackbar.LENGTH_LONG)
                                        .setAction("No action", null).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // show failure message (in UI thread)
                    activity.runOnUiThread(() -> {
                        try {
                            Snackbar.make(view, "Couldn't connect to controller. Please try again", Snackbar.LENGTH_LONG)
                                    .setAction("No action", null).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Disconnecting on failure leaves the controller reporting not connected for
                    // later touches and checks.
                    xboxAPI.getXboxController().disconnect();
                }
            }
        });
    }
    //endregion

    /**
     * Is called when the fragment is associated with its context.
     *
     * @param context the hosting context, expected to implement XboxAPI
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not an XboxAPI is rejected here with a clearer ClassCastException
            // message.
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            // The hosting Activity does not implement the interface
            throw new ClassCastException(context.toString()
                    + " must implement XboxAPI");
        }
    }

    protected void initJoystick(View root) {

        // left thumb
        this.joystickLeftThumb = root.findViewById(R.id.joystick_left_thumb);
        // Each stick is given the vibrate strength and xboxAPI, and setLeftJoystick marks which
        // one it is.
        this.joystickLeftThumb.setControllerVibrateStrength(controllerVibrateStrength);
        this.joystickLeftThumb.setOnMoveListener(new JoystickView.OnMoveListener() {
            @Override
            public void onMove(int angle, int strength) {
                // The listener supplies (angle, strength) while handleJoystickMove takes
                // (strength, angle), so the arguments are swapped on purpose.
                handleJoystickMove(strength, angle, NanoGamepadAxis.LEFT_X, NanoGamepadAxis.LEFT_Y);
            }
        });
        this.joystickLeftThumb.setXboxAPI(xboxAPI);
        this.joystickLeftThumb.setLeftJoystick(true);

        // right thumb
        this.joystickRightThumb = root.findViewById(R.id.joystick_right_thumb);
        this.joystickRightThumb.setControllerVibrateStrength(controllerVibrateStrength);
        this.joystickRightThumb.setOnMoveListener(new JoystickView.OnMoveListener() {
            @Override
            public void onMove(int angle, int strength) {
                handleJoystickMove(strength, angle, NanoGamepadAxis.RIGHT_X, NanoGamepadAxis.RIGHT_Y);
            }
        });
        this.joystickRightThumb.setXboxAPI(xboxAPI);
        this.joystickRightThumb.setLeftJoystick(false);
    }

    protected void handleJoystickMove(int strength, int angle, NanoGamepadAxis aX, NanoGamepadAxis aY) {
        this.lastControllerPress = System.currentTimeMillis();
        // Moves with strength under 20 send nothing, but they still refresh lastControllerPress
        // above.
        if (strength < 20) { // ignore weak movements
            return;
        }
        // Angle is in degrees; only the direction is used, so for angle 45 both x and y come out
        // at about 23170 whatever the strength beyond the cutoff.
        double deg = Math.toRadians(angle);
        double x = Math.cos(deg) * XBOX_CONTROL_CONST;
        double y = Math.sin(deg) * XBOX_CONTROL_CONST;

        if (angle == 0 && strength == 0) {
            moveJoystick(aX, aY, 0, 0);
        } else {
            moveJoystick(aX, aY, (float) x, (float) y);
        }
    }

    /**
     * Both axes are updated before one sendAnalog call, so the two values go out together.
     */
    protected void moveJoystick(NanoGamepadAxis aX, NanoGamepadAxis aY, float x, float y) {
        this.xboxAPI.getXboxController().updateAnalog(aX, x);
        this.xboxAPI.getXboxController().updateAnalog(aY, y);
        this.xboxAPI.getXboxController().sendAnalog();
    }

    //region helpers


    public static int getScreenWidth() {
        // System resources give whole-display metrics, not the size of this fragment's container.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    //endregion

    /**
     * determines the relative heights of the joystick row and the controller row.
     */
    protected void initLayoutsHeights() {
        int buttonsHeight = 50;
        if (isStreamMode()) {
            buttonsHeight = 0;
        }

        // Example: for a screen height of 1800, the controller row gets 1200 - 50 = 1150 and the
        // joystick row 600 - 50 = 550; in stream mode they get 1200 and 600.
        int controllerHeight = (2 * getScreenHeight() / 3) - buttonsHeight;
        int joystickRowHeight = getScreenHeight() / 3 - buttonsHeight;
        LinearLayout.LayoutParams controllerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                controllerHeight
        );
        LinearLayout.LayoutParams joystickParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                joystickRowHeight
        );
        controllerRow.setLayoutParams(controllerParams);
        joysticksRow.setLayoutParams(joystickParams);
    }

    /**
     * given a touch event locate the ControllerButton obj it touched
     * if such was found send command of press down/up according to event
     *
     * @param event the touch event
     * @return true if a button was touched
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        // The first touch also seeds lastInterstitialShow, which stays 0 until then.
        this.lastControllerPress = System.currentTimeMillis();
        if (lastInterstitialShow == 0) {
            lastInterstitialShow = this.lastControllerPress;
        }

        int action = event.getActionMasked();
        // The action index points at the finger that went down or up in pointer events; for
        // single-finger events it is 0.
        int pointerIndex = event.getActionIndex();
        int x = (int) event.getX(pointerIndex);
        int y = (int) event.getY(pointerIndex);

        NanoGamepadButton ngButton = null;
        // The first button whose rectangle holds the point wins, and the loop stops there.
        for (ControllerButton controllerButton : controllerButtons) {
            if (controllerButton.getRect().contains(x, y)) {

                // if touched button is HOME - > navigate to home
                if ("HOME".equals(controllerButton.getKeyCode())) {
                    resetAnalog();
                    Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
                    this.xboxAPI.getNavController().navigate(R.id.navigation_home);
                    return true;
                }

                // STREAM navigates only on ACTION_DOWN; other actions on it fall through to the
                // key-code lookup below.
                if ("STREAM".equals(controllerButton.getKeyCode()) &&
                        action == MotionEvent.ACTION_DOWN) {
                    navToStream();
                    return true;

                }
                ngButton = NanoGamepadButton.get(controllerButton.getKeyCode());
                break;
            }
        }
        // Null when no rectangle was hit or the key code maps to no gamepad button; the touch is
        // then not consumed.
        if (ngButton == null) {
            return false;
        }
        // send the command
        int pointerCount = event.getPointerCount();
        // Extra fingers arrive as POINTER_DOWN and POINTER_UP; this branch neither shows the
        // not-connected toast nor calls initAds.
        if (pointerCount > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
                resetAnalog();
                this.xboxAPI.getXboxController().sendCommand(ngButton, true);
                this.buttonPressCounter += 1;

            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                this.xboxAPI.getXboxController().sendCommand(ngButton, false);
            }

        } else {
            // The press is sent even when disconnected; the toast only informs the user.
            if (action == MotionEvent.ACTION_DOWN) {
                if (!this.xboxAPI.getXboxController().isConnected()) {
                    showToast("Controller is not connected");
                }
                // Start vibration
                Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
                resetAnalog();
                this.xboxAPI.getXboxController().sendCommand(ngButton, true);
                this.buttonPressCounter += 1;

            } else if (action == MotionEvent.ACTION_UP) {
                this.xboxAPI.getXboxController().sendCommand(ngButton, false);
                // The first release schedules the popups; later calls return early because
                // adsInitialized is set.
                initAds();
            }
        }
        return true;
    }

    /**
     * Navigation is blocked only when disconnected or when the user lacks stream mode and the
     * stream SKU has not loaded yet.
     */
    private void navToStream() {
        resetAnalog();
        Utils.vibrateController((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
        if (!this.xboxAPI.getXboxController().isConnected()) {
            showToast("Controller is not connected");
        } else if (Utils.getUserGotStreamMode(sharedpref)) {
            // navigate to Stream Screen
            this.xboxAPI.getNavController().navigate(R.id.navigation_stream);
        } else if (this.xboxAPI.getIapService().getStreamModeSku() == null) {
            // did not finish retrieving stream mode SKU data
            showToast("Can't Stream right now, please try again later");
        } else {
            // navigate to Stream Screen
            this.xboxAPI.getNavController().navigate(R.id.navigation_stream);
        }

    }

    /**
     * will decide if ad should be shown
     */
    private void determineShowInterstitialAd() {
        // canShowAds decides first; then 1 to 10 must reach 6, so half of the permitted ticks show
        // a dialog and the rest only record the time.
        if (Utils.canShowAds(sharedpref, xboxAPI.isAdsFree())) {
            if ((random.nextInt(10) + 1) >= 6) {
                showInterstitialAd();
            } else {
                lastInterstitialShow = System.currentTimeMillis();
            }
        }
    }

    /**
     * helper method for showing toast (cancels previous so they don't "line up")
     *
     * @param message - message to show
     */
    protected void showToast(String message) {
        // Cancelling the previous toast makes a new message replace it instead of queuing behind
        // it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    protected void resetAnalog() {
        resetJoysticks();
    }

    /**
     * Zero is sent only for sticks resting at their center, so a stick still held by another
     * finger keeps its deflection while a button is pressed.
     */
    protected void resetJoysticks() {
        if (this.joystickLeftThumb.getPosX() == this.joystickLeftThumb.getCenterX() &&
                this.joystickLeftThumb.getPosY() == this.joystickLeftThumb.getCenterY()) {
            moveJoystick(NanoGamepadAxis.LEFT_X, NanoGamepadAxis.LEFT_Y, 0F, 0F);
        }
        if (this.joystickRightThumb.getPosX() == this.joystickRightThumb.getCenterX() &&
                this.joystickRightThumb.getPosY() == this.joystickRightThumb.getCenterY()) {
            moveJoystick(NanoGamepadAxis.RIGHT_X, NanoGamepadAxis.RIGHT_Y, 0F, 0F);
        }
    }

    /**
     * Collects the button rectangles so the overlay view can draw them.
     */
    protected void makeCanvasOnLayout(ControllerLayoutView controllerLayoutViewShrink) {

        ArrayList<Rect> rects = new ArrayList<>();
        for (ControllerButton controllerButton : controllerButtons) {
            rects.add(controllerButton.getRect());
        }
        controllerLayoutViewShrink.init(rects);
    }

    /**
     * Resource base name for the controller drawable; subclasses override it together with
     * getControllerRawFileName.
     */
    protected String getControllerImageFileName() {
        return "rc_01";
    }

    /**
     * Resource name handed to ControllerProcessingService to build the buttons.
     */
    protected String getControllerRawFileName() {
        return "rc_01";
    }
}
