/*
 * Parses a console's discovery response into public fields. These are the flags and their decoded
 * list, the device type, console name, uuid, last error, the certificate bytes, the X509
 * certificate parsed from them and a live id read from that certificate. deserializePayload walks
 * the array with running offsets, and one byte is skipped after each length-prefixed string. Every
 * read goes through slice, which throws IllegalArgumentException rather than reading past the end.
 * The getters return the same objects the public fields hold.
 */
package com.brilerel.XboxOneController.remote.messaging.discovery;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.connection.CryptoExtensions;
import com.brilerel.XboxOneController.remote.enums.DeviceFlags;
import com.brilerel.XboxOneController.remote.enums.DeviceType;
import com.brilerel.XboxOneController.remote.messaging.IHeader;
import com.brilerel.XboxOneController.remote.messaging.MessageBase;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

public class DiscoveryMessageResponse extends MessageBase {


    public byte[] flagsBytes;
    public DeviceType deviceType;
    public SGString consoleName;
    public SGString uuid;
    public byte[] lastError;
    public byte[] certificateBytes;
    public X509Certificate certificate;
    public String liveId;
    public List<DeviceFlags> deviceFlagsList;


    public DiscoveryMessageResponse() {
        this.header = new DiscoveryMessageHeader(MessageType.DISCOVERY_RESPONSE);
    }

    @Override
    protected byte[] serializePayload() {

        System.out.println("xbx - Not implemented");
        return null;
    }

    @Override
    protected void deserializePayload(byte[] value) {
        // The first six bytes of value are skipped; the flags take bytes 6 to 10 and are decoded
        // into deviceFlagsList right away.
        flagsBytes = slice(value, 6, 10);
        deviceFlagsList = DeviceFlags.fetchFlags(flagsBytes);
        deviceType = DeviceType.get(slice(value, 10, 12));
        // Example with a 5-byte console name: name length at 12-14, name at 14-19, one skipped
        // byte at 19, uuid length at 20-22, uuid from 22.
        int consoleNameLength = Convertor.byteArrayToInt(slice(value, 12, 14));
        consoleName = new SGString(consoleNameLength, slice(value, 14, 14 + consoleNameLength));
        // The +1 steps over the single byte that follows the console name before the two-byte uuid
        // length.
        int uuidLength = Convertor.byteArrayToInt(slice(value, 14 + consoleNameLength + 1, 14 + consoleNameLength + 1 + 2));
        uuid = new SGString(uuidLength, slice(value, 14 + consoleNameLength + 1 + 2, 14 + consoleNameLength + 1 + 2 + uuidLength));
        // Continuing the example with a 36-byte uuid: uuid at 22-58, one skipped byte, lastError
        // at 59-63, certificate length at 63-65, certificate from 65.
        lastError = slice(value, 14 + consoleNameLength + 1 + 2 + uuidLength + 1, 14 + consoleNameLength + 1 + 2 + uuidLength + 1 + 4);
        int certificateLength = Convertor.byteArrayToInt(slice(value, 14 + consoleNameLength + 1 + 2 + uuidLength + 1 + 4, 14 + consoleNameLength + 1 + 2 + uuidLength + 1 + 4 + 2));
        certificateBytes = slice(value, 14 + consoleNameLength + 1 + 2 + uuidLength + 1 + 4 + 2, 14 + consoleNameLength + 1 + 2 + uuidLength + 1 + 4 + 2 + certificateLength);
        // Certificate parsing and live id extraction run only after every slice has succeeded, so
        // a truncated packet fails inside slice before either call.
        certificate = CryptoExtensions.deserializeCertificate(certificateBytes);
        liveId = CryptoExtensions.getLiveId(certificate);

    }

    /**
     * Throws on null input, a negative start, reversed bounds or an end past the array, so
     * copyOfRange never pads a short response with zeros.
     */
    private static byte[] slice(byte[] value, int from, int to) {
        if (value == null || from < 0 || to < from || to > value.length) {
            throw new IllegalArgumentException("Discovery response is truncated or malformed");
        }
        return Arrays.copyOfRange(value, from, to);
    }

    @Override
    protected IHeader getHeader() {
        return header;
    }

    public byte[] getFlagsBytes() {
        return flagsBytes;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public SGString getConsoleName() {
        return consoleName;
    }

    public SGString getUuid() {
        return uuid;
    }

    public byte[] getLastError() {
        return lastError;
    }

    public byte[] getCertificateBytes() {
        return certificateBytes;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getLiveId() {
        return liveId;
    }

    public List<DeviceFlags> getDeviceFlagsList(){
        return deviceFlagsList;
    }

    @Override
    public String toString() {
        // This dereferences deviceType, consoleName and uuid, so it needs deserializePayload to
        // have completed first.
        return this.header + " DiscoveryMessageResponse{" +
                "flags (in bytes)=" + Convertor.bytesToHex(flagsBytes) +
                ", flags=" + Convertor.byteArrayToInt(flagsBytes) +
                ", deviceType (in bytes)=" + Convertor.bytesToHex(deviceType.getValue()) +
                ", deviceType=" + deviceType +
                ", consoleName (in bytes)=" + Convertor.bytesToHex(consoleName.getSgstringValue())  +
                ", consoleName=" + consoleName.getValue() +
                ", uuid=" + Convertor.bytesToHex(uuid.getSgstringValue()) +
                ", uuid=" + uuid.getValue() +
                ", lastError=" + Convertor.bytesToHex(lastError) +
                ", certificate=" + Convertor.bytesToHex(certificateBytes) +
                "} ";
    }
}
