/*
 * Channel control message of type OPEN whose payload is a 32-bit length followed by that many flag
 * bytes. The flag bytes are copied unchanged in both directions, and only the length prefix goes
 * through Convertor.
 */
package com.brilerel.XboxOneController.remote.nano.packets.channelControl;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ChannelControlType;
import com.brilerel.XboxOneController.remote.nano.packets.ChannelControlMessage;

import java.util.Arrays;

public class ChannelOpen extends ChannelControlMessage {
    // ChannelControl -> Type=CMT_Open

    public byte[] flags;


    public ChannelOpen() {
        super(ChannelControlType.OPEN);
        // The default is a single zero flag byte, which serializes as length 1 followed by that
        // byte.
        this.flags = new byte[]{0x00};
    }


    public ChannelOpen(byte[] flags) {
        super(ChannelControlType.OPEN);
        this.flags = flags;
    }

    /**
     * Shares the other message's flags array rather than copying it, so changing one message's
     * flag bytes changes both.
     */
    public ChannelOpen(ChannelOpen message) {
        super(ChannelControlType.OPEN);
        this.flags = message.getFlags();
    }


    @Override
    public void deserializeData(byte[] data) {
        byte[] lengthRaw = Arrays.copyOfRange(data, 0, 4);
        int length = Convertor.byteArrayToIntLE(lengthRaw);
        int offset = 4;

        // Example: a length of 2 takes the flags from bytes 4–5, and a length of 0 gives an empty
        // array.
        int endOffset = length + offset;

        this.flags = Arrays.copyOfRange(data, offset, endOffset);
    }

    @Override
    public byte[] serializeData() {
        // A null or empty flags array is written as a zero length with no flag bytes, which
        // deserializeData reads back as an empty array.
        if (flags == null || flags.length <= 0) {
            return Convertor.int32ToByteArray(0);
        }

        return Convertor.concatAll(
                Convertor.int32ToByteArrayLE(flags.length),
                this.flags // no need to convert
        );
    }

    public byte[] getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "ChannelOpen{" +
                "flags=" + Convertor.bytesToHex(flags) +
                ", channel=" + channel +
                ", header=" + header +
                ", type=" + type +
                '}';
    }
}
