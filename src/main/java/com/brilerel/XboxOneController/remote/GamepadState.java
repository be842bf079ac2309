package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.enums.GamepadButtons;

public class GamepadState {
    private GamepadButtons buttons;
    private float leftTrigger;
    private float rightTrigger;
    private float leftThumbstickX;
    private float leftThumbstickY;
    private float rightThumbstickX;
    private float rightThumbstickY;
    private byte[] timestamp;           // uint64, big-endian

    public GamepadButtons getButtons() {
        return buttons;
    }

    public void setButtons(GamepadButtons buttons) {
        this.buttons = buttons;
    }

    public float getLeftTrigger() {
        return leftTrigger;
    }

    public void setLeftTrigger(float leftTrigger) {
        this.leftTrigger = leftTrigger;
    }

    public float getRightTrigger() {
        return rightTrigger;
    }

    public void setRightTrigger(float rightTrigger) {
        this.rightTrigger = rightTrigger;
    }

    public float getLeftThumbstickX() {
        return leftThumbstickX;
    }

    public void setLeftThumbstickX(float leftThumbstickX) {
        this.leftThumbstickX = leftThumbstickX;
    }

    public float getLeftThumbstickY() {
        return leftThumbstickY;
    }

    public void setLeftThumbstickY(float leftThumbstickY) {
        this.leftThumbstickY = leftThumbstickY;
    }

    public float getRightThumbstickX() {
        return rightThumbstickX;
    }

    public void setRightThumbstickX(float rightThumbstickX) {
        this.rightThumbstickX = rightThumbstickX;
    }

    public float getRightThumbstickY() {
        return rightThumbstickY;
    }

    public void setRightThumbstickY(float rightThumbstickY) {
        this.rightThumbstickY = rightThumbstickY;
    }

    public byte[] getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = Convertor.convertToByte8TimeStamp(timestamp);
    }

    @Override
    public String toString() {
        return "GamepadState{" +
                "buttons=" + buttons +
                ", leftTrigger=" + leftTrigger +
                ", rightTrigger=" + rightTrigger +
                ", leftThumbstickX=" + leftThumbstickX +
                ", leftThumbstickY=" + leftThumbstickY +
                ", rightThumbstickX=" + rightThumbstickX +
                ", rightThumbstickY=" + rightThumbstickY +
                ", timestamp=" + Convertor.byteArrayToInt64(timestamp) +
                '}';
    }
}
