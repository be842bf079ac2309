/*
 * Names the X and Y axes of both sticks and the two triggers.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum NanoGamepadAxis {
    LEFT_X,
    LEFT_Y,
    RIGHT_X,
    RIGHT_Y,
    TRIGGER_LEFT,
    TRIGGER_RIGHT
}
