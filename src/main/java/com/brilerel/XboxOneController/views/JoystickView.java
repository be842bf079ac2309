/*
 * Draws a ring and a knob, moves the knob under the finger but clamped to the ring, and turns each
 * position into an angle and a strength for the OnMoveListener. Moves reach only the listener;
 * this view writes controller axes only on release, zeroing its side's two axes through XboxAPI
 * and sending them. Geometry comes from onSizeChanged, so setXboxAPI must be called before the
 * first release and setLeftJoystick decides which pair of axes is zeroed.
 */
package com.brilerel.XboxOneController.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;

/**
 * A round thumbstick. While it is dragged it reports the angle (0-359, counter-clockwise from the right)
 * and the strength (0-100) of the knob; released, it returns to the centre and sets its side's axes to zero.
 */
public class JoystickView extends View {

    public interface OnMoveListener {
        void onMove(int angle, int strength);
    }

    private final Paint mBorderPaint;
    private final Paint mButtonPaint;

    /**
     * Knob position and ring centre, in view pixels; the knob rests at the centre.
     */
    private int mPosX;
    private int mPosY;
    private int mCenterX;
    private int mCenterY;
    private int mBorderRadius;
    private int mButtonRadius;

    private OnMoveListener mOnMoveListener;
    private XboxAPI xboxAPI;
    /**
     * True zeroes LEFT_X and LEFT_Y on release, false RIGHT_X and RIGHT_Y.
     */
    private boolean leftJoystick;
    private int controllerVibrateStrength;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(Color.DKGRAY);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(6);

        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.GRAY);
        mButtonPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mCenterX = w / 2;
        mCenterY = h / 2;
        mPosX = mCenterX;
        mPosY = mCenterY;
        int d = Math.min(w, h);
        // Example, w=400 h=300: d=300, d/2=150 (integer division), knob radius (int)(150*0.3)=45,
        // ring radius (int)(150*0.9)=135 minus 45/2=22, so 113.
        mButtonRadius = (int) (d / 2 * 0.3f);
        mBorderRadius = (int) (d / 2 * 0.9f) - mButtonRadius / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mBorderRadius, mBorderPaint);
        canvas.drawCircle(mPosX, mPosY, mButtonRadius, mButtonPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Vibration happens once per touch, on the press, not on moves.
                Utils.vibrateController((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE), controllerVibrateStrength);
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPosX = mCenterX;
                mPosY = mCenterY;
                invalidate();
                // Calls through xboxAPI, so a release before setXboxAPI throws.
                resetAxes();
                break;
        }
        // Every event is claimed, so after DOWN this view keeps receiving the MOVE and UP of the
        // same gesture.
        return true;
    }

    private void moveTo(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Outside the ring the offset is scaled back to the ring, keeping its direction. Example
        // with radius 100: dx=120, dy=160 gives distance 200, so dx=60, dy=80 and distance 100.
        if (distance > mBorderRadius) {
            dx = (float) (dx * mBorderRadius / distance);
            dy = (float) (dy * mBorderRadius / distance);
            distance = mBorderRadius;
        }
        // The int cast truncates toward zero; the angle and strength below use the unrounded float
        // offset.
        mPosX = mCenterX + (int) dx;
        mPosY = mCenterY + (int) dy;
        invalidate();

        if (mOnMoveListener != null) {
            // dy is negated because screen y grows downward; atan2 gives -180 to 180 and +360 then
            // %360 folds that into 0-359. Example: dx=-10, dy=10 (down-left) gives
            // atan2(-10,-10)=-135, then 225.
            int angle = ((int) Math.round(Math.toDegrees(Math.atan2(-dy, dx))) + 360) % 360;
            // Truncated percentage of the ring radius, 100 once clamped; e.g. distance 56.5 on
            // radius 113 gives 50. The zero check covers touches before onSizeChanged has set a
            // radius.
            int strength = mBorderRadius == 0 ? 0 : (int) (100 * distance / mBorderRadius);
            mOnMoveListener.onMove(angle, strength);
        }
    }

    private void resetAxes() {
        if (leftJoystick) {
            xboxAPI.getXboxController().updateAnalog(NanoGamepadAxis.LEFT_X, 0F);
            xboxAPI.getXboxController().updateAnalog(NanoGamepadAxis.LEFT_Y, 0F);
        } else {
            xboxAPI.getXboxController().updateAnalog(NanoGamepadAxis.RIGHT_X, 0F);
            xboxAPI.getXboxController().updateAnalog(NanoGamepadAxis.RIGHT_Y, 0F);
        }
        // A single send follows both updates, so the two zeroed axes go out together.
        xboxAPI.getXboxController().sendAnalog();
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.mOnMoveListener = onMoveListener;
    }

    public void setXboxAPI(XboxAPI xboxAPI) {
        this.xboxAPI = xboxAPI;
    }

    public void setLeftJoystick(boolean leftJoystick) {
        this.leftJoystick = leftJoystick;
    }

    public void setControllerVibrateStrength(int controllerVibrateStrength) {
        this.controllerVibrateStrength = controllerVibrateStrength;
    }

    /**
     * These four read the knob and centre in view pixels; their difference is the knob's current
     * offset.
     */
    public int getPosX() {
        return mPosX;
    }

    public int getPosY() {
        return mPosY;
    }

    public int getCenterX() {
        return mCenterX;
    }

    public int getCenterY() {
        return mCenterY;
    }
}
