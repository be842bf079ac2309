/*
 * Reads a controller layout from a raw JSON resource and turns its button rectangles into
 * ControllerButton objects scaled to the current screen. processButtons must run first, because it
 * stores the Context that the resource and dp/px helpers use. It derives width and height factors
 * from the screen size compared with the JSON's screenSizeDP reference, then scales every rButtons
 * coordinate with them. processWheelSize scales a base size of 238 by the ratio of two widths,
 * without any dp conversion.
 */
package com.brilerel.XboxOneController.service;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.brilerel.XboxOneController.model.ControllerButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControllerProcessingService {
    /**
     * Reader.read returns -1 at end of input.
     */
    public static final int END_OF_STREAM = -1;

    /**
     * Set by processButtons and read by every helper that converts units or opens resources.
     */
    private Context mContext;

    public int processWheelSize(int scaledScreenPortraitWidth, int scaledScreenLandscapeWidth) {
        // Example: 1080 / 1920 = 0.5625, and 238 × 0.5625 = 133.875, which truncates to 133.
        return (int) (238 * calcScreenFactor( scaledScreenPortraitWidth, scaledScreenLandscapeWidth, false) );
    }

    public  ArrayList<ControllerButton> processButtons(Context context, String fileName, int scaledScreenPortraitWidth, int scaledScreenPortraitHeight) {

        this.mContext = context;

        JSONObject controllerJson = fetchControllerJsonData(fileName);

        return createControllerButtonsArray(scaledScreenPortraitWidth, scaledScreenPortraitHeight, controllerJson);
    }

    private ArrayList<ControllerButton> createControllerButtonsArray(int scaledScreenPortraitWidth, int scaledScreenPortraitHeight, JSONObject json) {
        ArrayList<ControllerButton> arrayList = new ArrayList<>();

        try {
            // screenSizeDP must hold w and h. changeToDP is optional and defaults to true.
            JSONObject screenSizeDp           = json.getJSONObject("screenSizeDP");
            boolean changeToDP = true;
            if(screenSizeDp.has("changeToDP")) {
                changeToDP = screenSizeDp.getBoolean("changeToDP");
            }

            // Example with changeToDP at 420 dpi: 1080 px / 2.625 ≈ 411.4 dp, and against w = 411
            // that gives a factor of about 1.001.
            float rLandscapeFactorWidth          = calcScreenFactor( scaledScreenPortraitWidth,  screenSizeDp.getInt("w"), changeToDP );
            float rLandscapeFactorHeight         = calcScreenFactor( scaledScreenPortraitHeight, screenSizeDp.getInt("h"), changeToDP );

            JSONArray rbuttons = json.getJSONArray("rButtons");
            for (int i = 0; i < rbuttons.length(); i++) {
                JSONObject jsonobject = rbuttons.getJSONObject(i);
                int rectStartX = calcDrawPoint(jsonobject, "rectStartX", rLandscapeFactorWidth, changeToDP);
                int rectStartY = calcDrawPoint(jsonobject, "rectStartY", rLandscapeFactorHeight, changeToDP);
                int rectEndX   = calcDrawPoint(jsonobject, "rectEndX",   rLandscapeFactorWidth, changeToDP);
                int rectEndY   = calcDrawPoint(jsonobject, "rectEndY",   rLandscapeFactorHeight, changeToDP);

                // Buttons keep the order they have in rButtons.
                arrayList.add( createControllerButton(jsonobject, rectStartX, rectStartY, rectEndX, rectEndY) );

            }
        } catch (JSONException e) {
            // A JSONException stops processing, and only the buttons built so far are returned.
            e.printStackTrace();
        }
        return arrayList;
    }

    public static float convertPxToDp(Context context, float px){
        // Divides by densityDpi / 160. At 420 dpi the divisor is 2.625, so 1080 px becomes about
        // 411.4 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPx(Context context, float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private float calcScreenFactor(int screenPortrait_width, int screenLandscape_width, Boolean changeToDP){
        float screenPortrait_width_dp = (changeToDP)? convertPxToDp(this.mContext, screenPortrait_width): screenPortrait_width;
        // With changeToDP false, the raw pixel width is divided directly by the reference value.
        return screenPortrait_width_dp / screenLandscape_width;
    }

    private ControllerButton createControllerButton(JSONObject jsonobject, int rectStartX, int rectStartY, int rectEndX, int rectEndY) throws JSONException {
        ControllerButton controllerButton = new ControllerButton(jsonobject.getString("name"), rectStartX, rectStartY, rectEndX, rectEndY);

        // keyCode is optional, and an empty string leaves the button without a key code.
        if(jsonobject.has("keyCode")){
            String keyCode = jsonobject.getString("keyCode");
            if(!keyCode.isEmpty()) {
                controllerButton.setKeyCode(jsonobject.getString("keyCode"));
            }
        }
        return controllerButton;
    }
    // get factor - multiply with x according to screen size
    private int calcDrawPoint(JSONObject jsonobject, String axis, float factor, Boolean changeToDP) throws JSONException {
        // Example: value 100 with factor 1.2 gives 120 dp, which at 420 dpi becomes 315 px.
        // Without changeToDP the result is 120. Either way the result is truncated to int.
        return (int) ( changeToDP  ? convertDpToPx( this.mContext, (jsonobject.getInt(axis) * factor) ): (jsonobject.getInt(axis) * factor) );
    }

    private JSONObject fetchControllerJsonData(String fileName) {

        String jsonString = fetchControllerStringData(fileName);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // If parsing fails, the exception is printed and null is returned.
            e.printStackTrace();
        }

        return json;
    }

    private String fetchControllerStringData(String fileName) {
        // The resource is looked up by name in the raw folder. When the name is missing,
        // getIdentifier returns 0 and openRawResource throws Resources.NotFoundException.
        InputStream inputStream = this.mContext.getResources().openRawResource(
                this.mContext.getResources().getIdentifier(fileName,
                        "raw", this.mContext.getPackageName()));

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // Decodes UTF-8 in chunks of 1024 chars into the StringWriter.
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != END_OF_STREAM) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // After a read error, whatever text was read before it is still returned.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writer.toString();
    }
}
