/*
 * Channel control message with an empty payload: serializeData writes zero bytes and
 * deserializeData reads nothing, leaving only what ChannelControlMessage itself handles.
 */
package com.brilerel.XboxOneController.remote.nano.packets.channelControl;

import com.brilerel.XboxOneController.remote.nano.packets.ChannelControlMessage;

public class ChannelClose extends ChannelControlMessage {

    @Override
    public void deserializeData(byte[] data) {
    }

    @Override
    public byte[] serializeData() {
        return new byte[0];
    }

}
