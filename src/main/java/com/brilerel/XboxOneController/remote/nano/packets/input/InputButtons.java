/*
 * Holds the 16 button bytes of an input frame, where each button is a counter whose odd values
 * mean pressed and even values mean released. toggleButton changes a button's state by
 * incrementing its counter, reaching the field for a NanoGamepadButton through getValue and
 * setValue. When a d-pad direction is pressed, toggleButton first releases any other pressed d-pad
 * direction. deserialize and serialize copy the sixteen bytes in one fixed order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class InputButtons {
    private static final Logger Log = Logger.getLogger(
            InputButtons.class.getName());

    /**
     * The four d-pad directions that verifyEvenButtons treats as mutually exclusive.
     */
    public static final ArrayList<NanoGamepadButton> DPAD_BUTTONS = new ArrayList<>(Arrays.asList(NanoGamepadButton.D_PAD_DOWN, NanoGamepadButton.D_PAD_LEFT, NanoGamepadButton.D_PAD_RIGHT, NanoGamepadButton.D_PAD_UP));

    public byte dPadUp = 0;
    public byte dPadDown;
    public byte dPadLeft;
    public byte dPadRight;

    public byte start;
    public byte back;

    public byte leftThumbstick;
    public byte rightThumbstick;

    public byte leftShoulder;
    public byte rightShoulder;

    public byte guide;

    /**
     * Kept at its byte position so serialize reproduces what deserialize read; getValue and
     * setValue never reach it.
     */
    public byte unknown;

    public byte A;
    public byte B;
    public byte X;
    public byte Y;

    public byte getValue(NanoGamepadButton button) {
        switch (button) {
            case A:
                return A;
            case B:
                return B;
            case X:
                return X;
            case Y:
                return Y;
            case START:
                return start;
            case BACK:
                return back;
            case GUIDE:
                return guide;
            case D_PAD_DOWN:
                return dPadDown;
            case D_PAD_LEFT:
                return dPadLeft;
            case D_PAD_RIGHT:
                return dPadRight;
            case D_PAD_UP:
                return dPadUp;
            case LEFT_SHOULDER:
                return leftShoulder;
            case LEFT_THUMBSTICK:
                return leftThumbstick;
            case RIGHT_SHOULDER:
                return rightShoulder;
            case RIGHT_THUMBSTICK:
                return rightThumbstick;
            default:
                // Buttons with no field print a message and return 1, an odd value that
                // toggleButton reads as pressed.
                System.out.println("xbx - NotSupportedException();");
                return 1;
        }
    }

    public void setValue(NanoGamepadButton button, byte value) {
        switch (button) {
            case A:
                A = value;
                break;
            case B:
                B = value;
                break;
            case X:
                X = value;
                break;
            case Y:
                Y = value;
                break;
            case START:
                start = value;
                break;
            case BACK:
                back = value;
                break;
            case GUIDE:
                guide = value;
                break;
            case D_PAD_DOWN:
                dPadDown = value;
                break;
            case D_PAD_LEFT:
                dPadLeft = value;
                break;
            case D_PAD_RIGHT:
                dPadRight = value;
                break;
            case D_PAD_UP:
                dPadUp = value;
                break;
            case LEFT_SHOULDER:
                leftShoulder = value;
                break;
            case LEFT_THUMBSTICK:
                leftThumbstick = value;
                break;
            case RIGHT_SHOULDER:
                rightShoulder = value;
                break;
            case RIGHT_THUMBSTICK:
                rightThumbstick = value;
                break;
            default:
                System.out.println("xbx - NotSupportedException();");
                break;
        }
    }

    public InputButtons() {
        dPadDown = 0;
        dPadLeft = 0;
        dPadRight = 0;
        start = 0;
        back = 0;
        leftThumbstick = 0;
        rightThumbstick = 0;
        leftShoulder = 0;
        rightShoulder = 0;
        guide = 0;
        unknown = 0;
        A = 0;
        B = 0;
        X = 0;
        Y = 0;
    }

    /**
     * Same as the no-argument constructor except that dPadDown starts at 1, an odd count that
     * toggleButton and verifyEvenButtons treat as pressed.
     */
    public InputButtons(int realtime) {
        dPadDown = 1;
        dPadLeft = 0;
        dPadRight = 0;
        start = 0;
        back = 0;
        leftThumbstick = 0;
        rightThumbstick = 0;
        leftShoulder = 0;
        rightShoulder = 0;
        guide = 0;
        unknown = 0;
        A = 0;
        B = 0;
        X = 0;
        Y = 0;
    }

    /**
     * Releases every other d-pad direction that is pressed by moving its odd counter to the next
     * even value, so 3 becomes 4. The byte cast wraps 127 to -128, which is still even.
     */
    private void verifyEvenButtons(NanoGamepadButton button) {
        for (NanoGamepadButton b : DPAD_BUTTONS) {
            if (b != button) {
                int value = getValue(b);
                if (value % 2 != 0) {
                    value++;
                    setValue(b, (byte) value);
                }
            }
        }
    }

    public void toggleButton(NanoGamepadButton button, boolean press) {

        // Only a press triggers the release of the other directions, so pressing one direction
        // leaves at most that one pressed.
        if (DPAD_BUTTONS.contains(button) && press) {
            verifyEvenButtons(button);
        }

        byte currentValue = getValue(button);
        // Java's % keeps the sign, so a negative odd count gives -1, and the != 0 test still
        // counts it as pressed.
        int parity = (currentValue % 2);
        byte isPressed = (byte) (parity != 0 && currentValue != 0 ? 1 : 0);

        // Returns without change when the button is already in the requested state, so repeats
        // don't advance the counter. At 3, a press does nothing and a release moves it to 4.
        if ((isPressed > 0) == press) {
            return;
        }

        // Adding one flips the counter's parity, and the byte cast wraps 127 to -128, which is
        // even, so the odd/even alternation holds across the wrap.
        byte newValue = currentValue != 255 ? (byte) (currentValue + 1) : 0;
        setValue(button, newValue);
    }

    public void deserialize(byte[] data) {
        // Needs at least 16 bytes, laid out in the same order serialize writes them.
        dPadUp = data[0];
        dPadDown = data[1];
        dPadLeft = data[2];
        dPadRight = data[3];
        start = data[4];
        back = data[5];
        leftThumbstick = data[6];
        rightThumbstick = data[7];
        leftShoulder = data[8];
        rightShoulder = data[9];
        guide = data[10];
        unknown = data[11];
        A = data[12];
        B = data[13];
        X = data[14];
        Y = data[15];
    }

    public byte[] serialize() {
        return Convertor.concatAllBytes(dPadUp, dPadDown, dPadLeft, dPadRight, start, back, leftThumbstick, rightThumbstick, leftShoulder, rightShoulder, guide, unknown, A, B, X, Y);
    }

    @Override
    public String toString() {
        return "InputButtons{" +
                "dPadUp=" + dPadUp +
                ", dPadDown=" + dPadDown +
                ", dPadLeft=" + dPadLeft +
                ", dPadRight=" + dPadRight +
                ", start=" + start +
                ", back=" + back +
                ", leftThumbstick=" + leftThumbstick +
                ", rightThumbstick=" + rightThumbstick +
                ", leftShoulder=" + leftShoulder +
                ", rightShoulder=" + rightShoulder +
                ", guide=" + guide +
                ", unknown=" + unknown +
                ", A=" + A +
                ", B=" + B +
                ", X=" + X +
                ", Y=" + Y +
                '}';
    }
}
