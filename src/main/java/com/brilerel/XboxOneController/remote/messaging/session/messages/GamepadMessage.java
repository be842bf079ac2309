/*
 * Outgoing gamepad input: the GamepadState is written as a fixed sequence of fields under a
 * GAMEPAD header, and no acknowledgement is requested here. Received bytes are ignored.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.GamepadState;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

public class GamepadMessage extends SessionMessageBase {

    /**
     * Must be set, by constructor or setState, before serialize, which reads every field from it.
     */
    public GamepadState state;

    public GamepadMessage() {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.GAMEPAD);
    }

    public GamepadMessage(final GamepadState state) {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.GAMEPAD);
        this.state = state;
    }

    /**
     * Received gamepad bytes are not parsed; state keeps whatever value it had.
     */
    @Override
    public void deserialize(byte[] data) {
        // NOP
    }

    @Override
    public byte[] serialize() {
        // Field order is timestamp, buttons, left and right trigger, left thumbstick X and Y, then
        // right thumbstick X and Y; the receiver reads by position, so the order must not change.
        return Convertor.concatAll(state.getTimestamp(), Convertor.intToByteArray(state.getButtons().getValue()), Convertor.float32ToByteArray(state.getLeftTrigger()), Convertor.float32ToByteArray(state.getRightTrigger()),
                Convertor.float32ToByteArray(state.getLeftThumbstickX()), Convertor.float32ToByteArray(state.getLeftThumbstickY()), Convertor.float32ToByteArray(state.getRightThumbstickX()), Convertor.float32ToByteArray(state.getRightThumbstickY()));
    }

    public void setState(GamepadState state) {
        this.state = state;
    }

    @Override
    public SessionMessageHeader getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "GamepadMessage{" +
                "state=" + state +
                '}';
    }
}
