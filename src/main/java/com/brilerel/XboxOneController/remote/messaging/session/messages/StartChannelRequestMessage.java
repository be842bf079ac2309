/*
 * Builds the client's start-channel session message. The constructor sets the header type and the
 * acknowledgement flag, and turns the numeric arguments into byte arrays. serialize then joins
 * those fields into the payload in a fixed order.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.ServiceType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

/**
 * Client sends a "start channel" request to the server in order to open a
 * channel.
 */
public class StartChannelRequestMessage extends SessionMessageBase {
	/**
	 * ID used to identify the channel request
	 */
	public byte[] channelRequestId;

	/**
	 * Raw ID of the XBOX application the channel is requested for.
	 */
	public byte[] titleId;

	/**
	 * Only its GUID bytes go into the payload, not the enum itself.
	 */
	public ServiceType serviceType;

	/**
	 * Always sent as 0
	 */
	public byte[] activityId;

	public StartChannelRequestMessage(int requestId, ServiceType serviceType, int titleId) {

		header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
		header.setSessionMessageType(SessionMessageType.START_CHANNEL_REQUEST);
		// Asks the receiver to acknowledge this request; the response message class sets the same
		// flag to false.
		header.setRequestAcknowledge(true);

		// The request ID is stored as bytes so serialize can append it unchanged. The response
		// message reads a field of the same name from its first four bytes.
		this.channelRequestId = Convertor.int32ToByteArray(requestId);

		this.titleId = Convertor.int32ToByteArray(titleId);

		this.serviceType = serviceType;

		this.activityId = Convertor.int32ToByteArray(0);
	}

	@Override
	public byte[] serialize() {
		// The order of the fields is the wire layout: request ID, title ID, service GUID, activity
		// ID.
		return Convertor.concatAll(channelRequestId, titleId, serviceType.getGuid(), activityId);
	}

	@Override
	public void deserialize(byte[] data) {
	}

	@Override
	public SessionMessageHeader getHeader() {
		return header;
	}

	@Override
	public String toString() {
		// Each ID is printed both as hex and decoded back to an int, so the byte encoding can be
		// checked against the value passed in.
		return "StartChannelRequestMessage{" + " channelRequestId (bytes)=" + Convertor.bytesToHex(channelRequestId)
		+ ", channelRequestId=" + Convertor.byteArrayToInt32(channelRequestId) + ", titleId (bytes)="
		+ Convertor.bytesToHex(titleId) + ", titleId=" + Convertor.byteArrayToInt32(titleId)
		+ ", serviceType (value)=" + Convertor.bytesToHex(serviceType.getGuid()) + ", serviceType="
		+ serviceType + ", activityId (bytes)=" + Convertor.bytesToHex(activityId) + ", activityId="
		+ Convertor.byteArrayToInt32(activityId) + "}";
	}

}
