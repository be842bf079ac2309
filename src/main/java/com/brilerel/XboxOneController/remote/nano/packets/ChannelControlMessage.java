/*
 * Splits channel control payloads into a four-byte type and the bytes that follow it: deserialize
 * reads the type and hands the rest to the subclass's deserializeData, while serialize writes the
 * type's code ahead of serializeData's bytes. Every instance starts with an RTP header of payload
 * type CHANNEL_CONTROL.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ChannelControlType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

import java.util.Arrays;

/**
 * Channel control payload: type (uint32 LE), then the data of that type.
 */
public abstract class ChannelControlMessage extends NanoPacket {
    protected ChannelControlType type;

    public ChannelControlMessage() {
        this.header = new RtpHeader(NanoPayloadType.CHANNEL_CONTROL);
    }

    public ChannelControlMessage(ChannelControlType type) {
        this();
        this.type = type;
    }

    @Override
    public void deserialize(byte[] data) {
        // An unknown code leaves type null, and serialize then fails on type.getValue(); data
        // shorter than 4 bytes makes the next copy throw.
        type = ChannelControlType.get(Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 0, 4)));
        deserializeData(Arrays.copyOfRange(data, 4, data.length));
    }

    @Override
    public byte[] serialize() {
        return Convertor.concatAll(Convertor.int32ToByteArrayLE(type.getValue()), serializeData());
    }

    public abstract void deserializeData(byte[] data);

    public abstract byte[] serializeData();

    public ChannelControlType getType() {
        return type;
    }
}
