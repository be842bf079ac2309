/*
 * Checks discovery messages byte for byte: the request's wire layout, the device a console
 * response produces, and rejection of a truncated response.
 */
package com.brilerel.XboxOneController.remote.messaging.discovery;

import com.brilerel.XboxOneController.remote.Device;
import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.enums.DeviceFlags;
import com.brilerel.XboxOneController.remote.enums.DeviceType;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DiscoveryMessagesTest {

    @Test
    public void requestIsWrittenAsTheProtocolSays() {
        // type, payload length, version 0 | flags (uint32), Android (uint16), min and max version 0 and 2
        assertEquals("dd00000a0000" + "00000000" + "0008" + "0000" + "0002",
                Convertor.bytesToHex(new DiscoveryMessageRequest().serialize()));
    }

    @Test
    public void responseGivesTheDeviceWithItsCertificateAndCrypto() throws Exception {
        DiscoveryMessageResponse response = new DiscoveryMessageResponse();
        response.deserialize(new ConsoleSide().discoveryResponse());
        Device device = new Device(response, "192.168.1.20");

        assertEquals("TestXbox", device.getConsoleName().getValue());
        assertEquals(ConsoleSide.UUID, device.getUuid().getValue());
        assertEquals(DeviceType.XBOX_ONE, device.getDeviceType());
        // Flags value 6 yields exactly these two flags, in this order.
        assertEquals(Arrays.asList(DeviceFlags.ALLOW_AUTHENTICATED_USERS, DeviceFlags.ALLOW_ANONYMOUS_USERS), device.getDeviceFlagsList());
        assertEquals(ConsoleSide.LIVE_ID, device.getLiveId());
        assertEquals("0000", Convertor.bytesToHex(device.getCrypto().getPublicKeyType()));   // P-256
        // 64 bytes: the raw X and Y coordinates, 32 bytes each.
        assertEquals(64, device.getCrypto().getPublicKey().length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void truncatedResponseIsRejected() throws Exception {
        byte[] full = new ConsoleSide().discoveryResponse();
        // Dropping 20 bytes cuts into the certificate, so its declared length exceeds the bytes
        // left.
        new DiscoveryMessageResponse().deserialize(Arrays.copyOf(full, full.length - 20));
    }
}
