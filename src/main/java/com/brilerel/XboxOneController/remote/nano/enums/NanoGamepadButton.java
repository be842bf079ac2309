package com.brilerel.XboxOneController.remote.nano.enums;

/**
 * In the order of the Nano input button model
 */
public enum NanoGamepadButton {
    D_PAD_UP,
    D_PAD_DOWN,
    D_PAD_LEFT,
    D_PAD_RIGHT,
    START,
    BACK,
    LEFT_THUMBSTICK,
    RIGHT_THUMBSTICK,
    LEFT_SHOULDER,
    RIGHT_SHOULDER,
    GUIDE,
    A,
    B,
    X,
    Y;

    /**
     * The key codes of the controller maps are the button names; null for any other key code
     */
    public static NanoGamepadButton get(String keyCode) {
        for (NanoGamepadButton button : values()) {
            // Exact, case-sensitive match on the constant name; a null key code returns null
            // because equals(null) is false.
            if (button.name().equals(keyCode)) {
                return button;
            }
        }
        return null;
    }
}
