/*
 * Holds one analogue-input frame: two 1-byte triggers, four 2-byte thumbstick axes and four 1-byte
 * rumble values, 14 bytes in all. getValue and setValue map a NanoGamepadAxis onto these fields.
 * Triggers are scaled between the 0–255 byte range and a 0–32768 float range. deserialize and
 * serialize move the fields to and from bytes in one fixed order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;

import java.util.Arrays;

public class InputAnalogue {

    public byte leftTrigger;
    public byte rightTrigger;

    public byte[] leftThumbX;
    public byte[] leftThumbY;
    public byte[] rightThumbX;
    public byte[] rightThumbY;

    public byte rumbleTriggerL;
    public byte rumbleTriggerR;

    public byte rumbleHandleL;
    public byte rumbleHandleR;

    /**
     * Starts every value at zero and each axis as a 2-byte zero array, so serialize works before
     * any input is set.
     */
    public InputAnalogue() {
        this.leftTrigger = 0;
        this.rightTrigger = 0;
        this.leftThumbX = new byte[2];
        this.leftThumbY = new byte[2];
        this.rightThumbX = new byte[2];
        this.rightThumbY = new byte[2];
        this.rumbleTriggerL = 0;
        this.rumbleTriggerR = 0;
        this.rumbleHandleL = 0;
        this.rumbleHandleR = 0;
    }

    public float getValue(NanoGamepadAxis axis) {
        switch (axis) {
            case LEFT_X:
                return Convertor.byteArrayToFloat(leftThumbX);
            case LEFT_Y:
                return Convertor.byteArrayToFloat(leftThumbY);
            case RIGHT_X:
                return Convertor.byteArrayToFloat(rightThumbX);
            case RIGHT_Y:
                return Convertor.byteArrayToFloat(rightThumbY);
            case TRIGGER_LEFT:
                // Masks the signed byte to 0..255 before scaling, so a stored -1 reads as 255 and
                // gives 32768, and 128 gives about 16448.5.
                return (leftTrigger & 0xFF) / 255.0F * 32768.0F;
            case TRIGGER_RIGHT:
                return (rightTrigger & 0xFF) / 255.0F * 32768.0F;
            default:
                // Any axis other than the six handled here prints a message and returns 1 instead
                // of throwing.
                System.out.println("xbx - NotSupportedException();");
                return 1;
        }
    }

    public void setValue(NanoGamepadAxis axis, float value) {
        switch (axis) {
            case LEFT_X:
                // Truncates the float toward zero before packing it; the array length is whatever
                // intToByteArray returns, and serialize writes that array as it is.
                leftThumbX = Convertor.intToByteArray((int) value);
                break;
            case LEFT_Y:
                leftThumbY = Convertor.intToByteArray((int) value);
                break;
            case RIGHT_X:
                rightThumbX = Convertor.intToByteArray((int) value);
                break;
            case RIGHT_Y:
                rightThumbY = Convertor.intToByteArray((int) value);
                break;
            case TRIGGER_LEFT:
                // Reverses the getValue scaling. For example, 32768 gives 255.0, which Java
                // narrows to int 255 and then to byte -1, and that reads back as 255; 16384 gives
                // 127.5, stored as 127.
                leftTrigger = (byte) (value / 32768.0F * 255.0F);
                break;
            case TRIGGER_RIGHT:
                rightTrigger = (byte) (value / 32768.0F * 255.0F);
                break;
            default:
                System.out.println("xbx - NotSupportedException();");
                break;
        }
    }

    public void deserialize(byte[] data) {
        // The payload must hold at least 14 bytes: triggers at 0–1, axes in pairs at 2–9 and
        // rumble bytes at 10–13.
        leftTrigger = data[0];
        rightTrigger = data[1];
        leftThumbX = Convertor.convertToLE(Arrays.copyOfRange(data, 2, 4));
        leftThumbY = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 6));
        rightThumbX = Convertor.convertToLE(Arrays.copyOfRange(data, 6, 8));
        rightThumbY = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 10));
        rumbleTriggerL = data[10];
        rumbleTriggerR = data[11];
        rumbleHandleL = data[12];
        rumbleHandleR = data[13];
    }

    public byte[] serialize() {
        // Writes in the same order deserialize reads, converting each axis with convertToLE just
        // as reading does.
        return Convertor.concatAll(new byte[]{leftTrigger, rightTrigger}, Convertor.concatAll(Convertor.convertToLE(leftThumbX), Convertor.convertToLE(leftThumbY), Convertor.convertToLE(rightThumbX), Convertor.convertToLE(rightThumbY)), new byte[]{rumbleTriggerL, rumbleTriggerR, rumbleHandleL, rumbleHandleR});
    }

    @Override
    public String toString() {
        return "\nInputAnalogue{" +
                "leftTrigger=" + leftTrigger +
                ", rightTrigger=" + rightTrigger +
                ", leftThumbX=" + Convertor.bytesToHex(leftThumbX) +
                ", leftThumbY=" + Convertor.bytesToHex(leftThumbY) +
                ", rightThumbX=" + Convertor.bytesToHex(rightThumbX) +
                ", rightThumbY=" + Convertor.bytesToHex(rightThumbY) +
                ", rumbleTriggerL=" + rumbleTriggerL +
                ", rumbleTriggerR=" + rumbleTriggerR +
                ", rumbleHandleL=" + rumbleHandleL +
                ", rumbleHandleR=" + rumbleHandleR +
                '}' + '\n';
    }
}
