/*
 * Channel control message of type CREATE that names a channel and carries flags. Its payload is a
 * length-prefixed name followed by four flag bytes. deserializeData reads a 2-byte length, decodes
 * that many bytes as UTF-8 and takes the next four bytes as flags. serializeData writes the name
 * bytes after a length from Convertor.intToByteArrayLE, and then the flags through convertToLE.
 */
package com.brilerel.XboxOneController.remote.nano.packets.channelControl;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ChannelControlType;
import com.brilerel.XboxOneController.remote.nano.packets.ChannelControlMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ChannelCreate extends ChannelControlMessage {
    // ChannelControl -> Type=CMT_Create


    public String name;
    public byte[] flags;


    public ChannelCreate() {
        super(ChannelControlType.CREATE);
    }


    public ChannelCreate(String name, byte[] flags) {
        super(ChannelControlType.CREATE);
        this.name = name;
        this.flags = flags;
    }


    @Override
    public byte[] serializeData() {
        byte[] nameBytes = name.getBytes();

        return Convertor.concatAll(
                Convertor.intToByteArrayLE(nameBytes.length),
                nameBytes,
                Convertor.convertToLE(this.flags)
        );
    }

    @Override
    public void deserializeData(byte[] data) {
        byte[] nameLength = Arrays.copyOfRange(data, 0, 2);
        int length = Convertor.byteArrayToIntLE(nameLength);

        // Example: a length of 5 places the name at bytes 2–6 and the flags at bytes 7–10.
        int offset = 2;
        int nameEndOffset = offset + length;

        byte[] nameRaw = Arrays.copyOfRange(data, offset, nameEndOffset);
        this.name = new String(nameRaw, StandardCharsets.UTF_8);

        // The flags are kept exactly as received, with no byte-order conversion on read.
        this.flags = Arrays.copyOfRange(data, nameEndOffset, nameEndOffset+4);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "ChannelCreate{" +
                "name='" + name + '\'' +
                ", flags=" + Convertor.bytesToHex(flags) +
                ", channel=" + channel +
                ", type=" + type +
                ", header=" + header +
                '}';
    }
}
