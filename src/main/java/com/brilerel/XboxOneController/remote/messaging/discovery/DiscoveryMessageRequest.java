/*
 * Builds the discovery request a client sends: a DISCOVERY_REQUEST header plus a fixed payload.
 * The payload holds zero flags, three zero bytes, the ANDROID device type and the version range 0
 * to 2. Every payload field is final and set in the constructor, so each instance yields the same
 * payload. MessageBase gets the body from serializePayload and the header from getHeader.
 */
package com.brilerel.XboxOneController.remote.messaging.discovery;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.enums.DeviceType;
import com.brilerel.XboxOneController.remote.messaging.IHeader;
import com.brilerel.XboxOneController.remote.messaging.MessageBase;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

public class DiscoveryMessageRequest extends MessageBase {

    private final byte[] flags;
    private final DeviceType deviceType;
    private final int minVersion;
    private final int maxVersion;

    public DiscoveryMessageRequest() {

        // The header goes into the inherited field, and getHeader returns that same object for
        // MessageBase to serialize ahead of the payload.
        header = new DiscoveryMessageHeader(MessageType.DISCOVERY_REQUEST);
        this.flags = Convertor.intToByteArray(0);
        this.deviceType = DeviceType.ANDROID;
        this.minVersion= 0;
        this.maxVersion= 2;

    }
    @Override
    protected byte[] serializePayload() {
        // The payload is, in order: flags, three literal zero bytes, the device type bytes, then
        // minVersion and maxVersion, each converted with intToByteArray.
        return Convertor.concatAll(flags, new byte[] {0,0,0}, deviceType.getValue(), Convertor.intToByteArray(minVersion), Convertor.intToByteArray(maxVersion));
    }

    @Override
    protected void deserializePayload(byte[] value) {

    }

    @Override
    protected IHeader getHeader() {
        return header;
    }

    @Override
    public String toString() {
        // Each value is printed both as hex and decoded, so the bytes on the wire can be checked
        // against their meaning.
        return  this.header  + " DiscoveryMessageRequest{" +
                "flags (in bytes)=" + Convertor.bytesToHex(flags) +
                ", flags=" + Convertor.byteArrayToInt(flags) +
                ", deviceType (in bytes)=" + Convertor.bytesToHex(deviceType.getValue()) +
                ", deviceType=" + deviceType +
                ", minVersion (in bytes)=" + Convertor.bytesToHex(Convertor.intToByteArray(minVersion)) +
                ", minVersion=" + minVersion +
                ", maxVersion (in bytes)=" + Convertor.bytesToHex(Convertor.intToByteArray(maxVersion)) +
                ", maxVersion=" + maxVersion +
                '}';
    }
}
