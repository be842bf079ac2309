package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;

public interface INanoPacket {
    RtpHeader getHeader();

    void setHeader(RtpHeader header);

    NanoChannel getNanoChannel();

    void setChannel(NanoChannel channel);

    // The payload that follows the RTP header (without padding)
    void deserialize(byte[] data);

    /**
     * Returns the payload only; the RTP header is serialized separately.
     */
    byte[] serialize();
}
