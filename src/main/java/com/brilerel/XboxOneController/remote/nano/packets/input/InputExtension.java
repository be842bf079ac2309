/*
 * Holds a 9-byte input-extension block whose rumble bytes sit at offsets 2–5 between unidentified
 * bytes; deserialize and serialize copy the nine fields in one fixed order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;

public class InputExtension {
    public byte unknown1;
    public byte unknown2;
    public byte rumbleTriggerL;
    public byte rumbleTriggerR;
    public byte rumbleHandleL;
    public byte rumbleHandleR;
    public byte unknown3;
    public byte unknown4;
    public byte unknown5;

    public InputExtension() {
        unknown1 = 0;
        unknown2 = 0;
        rumbleTriggerL = 0;
        rumbleTriggerR = 0;
        rumbleHandleL = 0;
        rumbleHandleR = 0;
        unknown3 = 0;
        unknown4 = 0;
        unknown5 = 0;
    }

    /**
     * The payload must have at least nine bytes, read at indexes 0 through 8 in the same order
     * serialize writes them.
     */
    public void deserialize(byte[] data) {
        unknown1 = data[0];
        unknown2 = data[1];
        rumbleTriggerL = data[2];
        rumbleTriggerR = data[3];
        rumbleHandleL = data[4];
        rumbleHandleR = data[5];
        unknown3 = data[6];
        unknown4 = data[7];
        unknown5 = data[8];
    }

    public byte[] serialize() {
        return Convertor.concatAllBytes(unknown1, unknown2, rumbleTriggerL, rumbleTriggerR, rumbleHandleL, rumbleHandleR, unknown3, unknown4, unknown5);
    }
}
