package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessageWithHeader;

/**
 * Models the session-destroy control message, which carries only its opcode: the body is empty
 * both ways, and deserializeStreamer ignores any payload.
 */
public class SessionDestroy extends StreamerMessageWithHeader {
    public SessionDestroy() {
        super(ControlOpCode.SESSION_DESTROY);
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
    }

    @Override
    protected byte[] serializeStreamer() {
        return new byte[0];
    }
}
