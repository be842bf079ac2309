/*
 * Two-byte wire codes for each message kind, with a reverse lookup from code bytes back to the
 * enum constant.
 */
package com.brilerel.XboxOneController.remote.messaging;

import com.brilerel.XboxOneController.remote.common.Convertor;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MessageType
{
    SESSION_MESSAGE(new byte[] { (byte)0xD0, 0x0D }),
    CONNECTION_REQUEST(new byte[] { (byte)0xCC, 0x00 }),
    CONNECTION_RESPONSE(new byte[] { (byte)0xCC, 0x01 }),
    DISCOVERY_REQUEST(new byte[] { (byte)0xDD, 0x00 }),
    DISCOVERY_RESPONSE(new byte[] { (byte)0xDD, 0x01 }),
    POWER_ON(new byte[] { (byte)0xDD, 0x02 });

    private final byte[] val;

    MessageType(byte[] val)
    {
        this.val = val;
    }

    public byte[] getVal()
    {
        return this.val;
    }



    /**
     * Keyed by hex string because byte arrays use identity equality and so cannot act as HashMap
     * keys by content.
     */
    private static final Map<String, MessageType> lookup = new HashMap<String, MessageType>();

    static
    {
        for (MessageType s : EnumSet.allOf(MessageType.class)) {
            lookup.put(Convertor.bytesToHex(s.getVal()), s);
        }
    }

    /**
     * Returns null for any code not listed above, for example the bytes DD 03.
     */
    public static MessageType get(byte[] valData)
    {
        return lookup.get(Convertor.bytesToHex(valData));
    }
}
