/*
 * Models the network-test-response control message, which carries only its opcode: the body is
 * empty both ways, and deserializeStreamer ignores any payload.
 */
package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessageWithHeader;

public class NetworkTestResponse extends StreamerMessageWithHeader {
    public NetworkTestResponse() {
        super(ControlOpCode.NETWORK_TEST_RESPONSE);
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
    }

    @Override
    protected byte[] serializeStreamer() {
        return new byte[0];
    }
}
