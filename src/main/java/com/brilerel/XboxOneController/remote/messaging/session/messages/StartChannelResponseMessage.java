/*
 * Decodes the reply to a start-channel request. deserialize cuts a 16-byte payload at fixed
 * offsets into the request ID, target channel ID and result, which the getters and toString then
 * expose.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

import java.util.Arrays;

public class StartChannelResponseMessage extends SessionMessageBase {
	public byte[] channelRequestId;
	public byte[] targetChannelId;
	public byte[] result;

	public StartChannelResponseMessage() {
		header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
		header.setSessionMessageType(SessionMessageType.START_CHANNEL_RESPONSE);
		// No acknowledgement is requested, unlike the outgoing request.
		header.setRequestAcknowledge(false);
	}

	@Override
	public byte[] serialize() {
		return new byte[0];
	}

	@Override
	public void deserialize(byte[] data) {
		// The offsets are fixed: bytes 0–3 hold the request ID, 4–11 the eight-byte target channel
		// ID and 12–15 the result. Arrays.copyOfRange pads with zeros when data ends inside a
		// range and throws when a range starts past the end. For example, a 10-byte payload gets a
		// zero-padded channel ID and then throws on result.
		this.channelRequestId = Arrays.copyOfRange(data, 0, 4);
		this.targetChannelId = Arrays.copyOfRange(data, 4, 12);
		this.result = Arrays.copyOfRange(data, 12, 16);
	}

	@Override
	public SessionMessageHeader getHeader() {
		return header;
	}

	public byte[] getChannelRequestId() {
		return channelRequestId;
	}

	public byte[] getResult() {
		return result;
	}

	public byte[] getTargetChannelId() {
		return targetChannelId;
	}

	@Override
	public String toString() {
		// targetChannelId is shown only as hex, since it is eight bytes and is not decoded as an
		// int32.
		return "StartChannelResponseMessage{" + " channelRequestId (bytes)=" + Convertor.bytesToHex(channelRequestId)
		+ ", channelRequestId=" + Convertor.byteArrayToInt32(channelRequestId) + ", targetChannelId (bytes)="
		+ Convertor.bytesToHex(targetChannelId) + ", result (bytes)=" + Convertor.bytesToHex(result)
		+ ", result=" + Convertor.byteArrayToInt32(result) + "}";
	}
}
