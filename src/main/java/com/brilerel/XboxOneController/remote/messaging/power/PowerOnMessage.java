/*
 * Builds a power-on message for the console given by liveId: a POWER_ON header plus a payload that
 * is the live id encoded as an SGString. The live id is fixed at construction, and
 * deserializePayload leaves the message unchanged.
 */
package com.brilerel.XboxOneController.remote.messaging.power;

import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.messaging.IHeader;
import com.brilerel.XboxOneController.remote.messaging.MessageBase;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

public class PowerOnMessage extends MessageBase {

    private final String liveId;

    public PowerOnMessage(String liveId){
        this.header = new PowerOnHeader(MessageType.POWER_ON);
        this.liveId= liveId;
    }

    @Override
    protected byte[] serializePayload() {
        return (new SGString(liveId).getSgstringValue());
    }

    @Override
    protected void deserializePayload(byte[] value) {

    }

    @Override
    protected IHeader getHeader() {
        return header;
    }
}
