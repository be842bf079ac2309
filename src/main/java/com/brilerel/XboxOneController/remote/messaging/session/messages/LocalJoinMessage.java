/*
 * Outgoing join announcement that describes this client: device type, screen size, DPI,
 * capabilities, client and OS version numbers and display name. The constructor fills in defaults
 * and a LOCAL_JOIN header that requests acknowledgement. The public fields can be changed before
 * serialize; received bytes are ignored.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.enums.DeviceCapabilities;
import com.brilerel.XboxOneController.remote.enums.DeviceType;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

public class LocalJoinMessage extends SessionMessageBase {

    public DeviceType deviceType;
    public int nativeWidth;
    public int nativeHeight;
    public int dpiX;
    public int dpiY;
    public DeviceCapabilities deviceCapabilities;
    public int clientVersion;
    public int osMajorVersion;
    public int osMinorVersion;
    public String displayName;

    /**
     * Defaults describe a 1280 by 720 screen at 96 DPI in both directions with display name
     * "SmartGlass".
     */
    public LocalJoinMessage() {

        this.deviceType = DeviceType.WINDOWS_STORE;
        this.nativeWidth = 1280;
        this.nativeHeight = 720;
        this.dpiX = 96;
        this.dpiY = 96;
        this.deviceCapabilities = DeviceCapabilities.SUPPORTS_ALL;
        this.clientVersion = 0x2c;
        this.osMajorVersion = 6;
        this.osMinorVersion = 2;
        this.displayName = "SmartGlass";

        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.LOCAL_JOIN);
        header.setRequestAcknowledge(true);
    }

    /**
     * Builds the payload anew on each call, so field changes made after construction are included.
     * It writes a single reserved byte, device type, width, height and both DPI values,
     * capabilities, client version, OS major and minor version, then the display name as an
     * SGString.
     */
    public byte[] serialize() {

        SGString displayNameString = new SGString(displayName);
        // Java zero-fills new arrays, so the reserved byte is always 0.
        byte[] reserved = new byte[1];

        return Convertor.concatAll(reserved, deviceType.getValue(), Convertor.intToByteArray(nativeWidth), Convertor.intToByteArray(nativeHeight),
                Convertor.intToByteArray(dpiX), Convertor.intToByteArray(dpiY), deviceCapabilities.getValue(), Convertor.int32ToByteArray(clientVersion),
                Convertor.int32ToByteArray(osMajorVersion), Convertor.int32ToByteArray(osMinorVersion), displayNameString.getSgstringValue());
    }

    public void deserialize(byte[] array) {
        //NOP not needed
    }

    public SessionMessageHeader getHeader() {
        return header;
    }
}
