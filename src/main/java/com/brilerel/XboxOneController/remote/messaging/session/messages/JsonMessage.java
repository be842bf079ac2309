/*
 * Carries JSON text as an SGString payload. The no-argument constructor prepares an outgoing JSON
 * message that requests acknowledgement, while the byte-array constructor only parses a received
 * payload and sets no header. The text can be set directly or produced from a
 * GamestreamStartMessage by the shared object mapper.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.channels.broadcast.messages.GamestreamStartMessage;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

import java.io.IOException;

public class JsonMessage extends SessionMessageBase {

    public SGString jsonString;

    public JsonMessage() {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.JSON);
        header.setRequestAcknowledge(true);
    }

    /**
     * Parses the received payload only; the header is not set by this constructor.
     */
    public JsonMessage(byte[] array) {
        deserialize(array);
    }

    @Override
    public void deserialize(byte[] array) {
        jsonString = new SGString(array);
    }

    @Override
    public byte[] serialize() {
        // Returns the SGString's encoded form, so jsonString must be set first.
        return jsonString.getSgstringValue();
    }

    public SGString getJsonString() {
        return jsonString;
    }

    public void setJsonString(SGString str) {
        this.jsonString = str;
    }

    public void setJsonString(String jsonStr) {
        this.jsonString = new SGString(jsonStr);
    }

    /**
     * Serializes the message with the shared mapper's pretty printer; on failure the error is
     * printed and value stays null.
     */
    public void setJsonString(GamestreamStartMessage gamestreamStartMessage) {
        String value = null;
        try {
            value =  Convertor.objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(gamestreamStartMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.jsonString = new SGString(value);
    }

    @Override
    public SessionMessageHeader getHeader() {
        return header;
    }


    @Override
    public String toString() {
        // Reads jsonString's value, so calling it before the text is set throws.
        return "JsonMessage{" +
                "jsonString=" + jsonString.getValue() +
                '}';
    }
}
