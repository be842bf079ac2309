/*
 * Checks the power-on message: header type 0xDD02, payload length 0x13 = 19 (2 length bytes + 16
 * characters + 1 terminator), a zero field, then the Live ID as an SG string.
 */
package com.brilerel.XboxOneController.remote.messaging.power;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.common.Convertor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PowerOnMessageTest {

    @Test
    public void carriesTheLiveIdAsSGString() {
        assertEquals("dd02" + "0013" + "0000" + Convertor.bytesToHex(ConsoleSide.sgString(ConsoleSide.LIVE_ID)),
                Convertor.bytesToHex(new PowerOnMessage(ConsoleSide.LIVE_ID).serialize()));
    }
}
