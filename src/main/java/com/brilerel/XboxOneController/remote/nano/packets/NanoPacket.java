package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;

/**
 * What every Nano packet holds: its RTP header and the channel it travels on
 */
public abstract class NanoPacket implements INanoPacket {
    /**
     * Not part of the serialized bytes; each subclass constructor sets header with its own payload
     * type.
     */
    protected NanoChannel channel;
    protected RtpHeader header;

    @Override
    public RtpHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(RtpHeader header) {
        this.header = header;
    }

    @Override
    public NanoChannel getNanoChannel() {
        return channel;
    }

    @Override
    public void setChannel(NanoChannel channel) {
        this.channel = channel;
    }
}
