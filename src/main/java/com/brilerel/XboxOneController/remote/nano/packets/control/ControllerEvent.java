/*
 * Models the controller-event control message, a two-byte body holding an event type followed by a
 * controller index, read and written in that order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.enums.ControllerEventType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessageWithHeader;

public class ControllerEvent extends StreamerMessageWithHeader {
    public ControllerEventType controllerEventType;
    public byte controllerIndex;

    public ControllerEvent() {
        super(ControlOpCode.CONTROLLER_EVENT);
    }

    public ControllerEvent(ControllerEventType controllerEventType, byte controllerIndex) {
        super(ControlOpCode.CONTROLLER_EVENT);
        this.controllerEventType = controllerEventType;
        this.controllerIndex = controllerIndex;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Byte 0 is mapped to an enum constant through ControllerEventType.get and byte 1 is kept
        // as the raw index, so the payload needs at least two bytes.
        controllerEventType = ControllerEventType.get(data[0]);
        controllerIndex = data[1];
    }

    @Override
    protected byte[] serializeStreamer() {
        // Narrows the enum value to one byte, so only its low 8 bits are written.
        return Convertor.concatAllBytes((byte) controllerEventType.getValue(), controllerIndex);
    }
}
