/*
 * Serializes and parses the 26-byte session header. The header holds message type, payload length,
 * sequence number, target and source participant ids, a packed flags-and-version field and an
 * eight-byte channel id. The packed field keeps the session message type in its low 12 bits, the
 * fragment flag in bit 12, the acknowledge flag in bit 13 and the version from bit 14 up.
 * serialize writes the fields in the order deserialize reads them, so a parsed header can be
 * written back out.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

import java.util.Arrays;

public class SessionFragmentMessageHeader extends SessionMessageHeader {

    public MessageType messageType;
    /**
     * The sequence number and participant ids are stored as raw byte arrays; the setters convert
     * ints with int32ToByteArray, and toString decodes them with byteArrayToInt32.
     */
    public byte[] sequenceNumber;
    public byte[] targetParticipantId;
    public byte[] sourceParticipantId;

    public SessionFragmentMessageHeader(MessageType messageType) {

        this.messageType = messageType;
        // The version defaults to 2; serialize also needs sessionMessageType set, because it calls
        // getValue on it.
        this.versionBytes = Convertor.intToByteArray(2);
    }

    @Override
    public void deserialize(byte[] data) {

        messageType = MessageType.get(Arrays.copyOfRange(data, 0, 2));
        payloadLength = Arrays.copyOfRange(data, 2, 4);
        sequenceNumber = Arrays.copyOfRange(data, 4, 8);
        targetParticipantId = Arrays.copyOfRange(data, 8, 12);
        sourceParticipantId = Arrays.copyOfRange(data, 12, 16);
        // Example: 0x9003 gives session type 3, isFragment true (0x1000 set), requestAcknowledge
        // false (0x2000 clear), and version 2 from 0x9003 >> 14.
        int flagsAndVersion = Convertor.byteArrayToInt(Arrays.copyOfRange(data, 16, 18));
        sessionMessageType = SessionMessageType.get(flagsAndVersion & 0xFFF);
        isFragment = (flagsAndVersion & 0x1000) != 0;
        requestAcknowledge = (flagsAndVersion & 0x2000) != 0;
        versionBytes = Convertor.intToByteArray((flagsAndVersion >> 14) & 0xF);
        channelIdBytes = Arrays.copyOfRange(data, 18, 26);

    }

    @Override
    public byte[] serialize() {

        // The packed field is rebuilt by addition, which equals a bitwise OR while the session
        // type fits in 12 bits; type 3 with the fragment flag and version 2 gives 3 + 0x1000 +
        // 0x8000 = 0x9003.
        byte[] flagsAndVersion = Convertor.intToByteArray(sessionMessageType.getValue() +
                ((isFragment ? 1 : 0) << 12) +
                        ((requestAcknowledge ? 1 : 0) << 13) +
                        (Convertor.byteArrayToInt(versionBytes) << 14));

        // The order mirrors the deserialize offsets 0-2, 2-4, 4-8, 8-12, 12-16, 16-18 and 18-26.
        return Convertor.concatAll(
                messageType.getVal(), payloadLength,
                sequenceNumber,
                targetParticipantId,
                sourceParticipantId,
                flagsAndVersion,
                channelIdBytes);
    }

    public void setMessageType(MessageType mt){
        messageType = mt;
    }

    public void setSequenceNumber(int seq){
        sequenceNumber = Convertor.int32ToByteArray(seq);
    }

    public void setTargetParticipantId(int tid){
        targetParticipantId = Convertor.int32ToByteArray(tid);
    }
    public void setSourceParticipantId(int sid){
        sourceParticipantId = Convertor.int32ToByteArray(sid);
    }

    public byte[] getSequenceNumber(){
        return sequenceNumber;
    }

    @Override
    public String toString() {
        return "SessionFragmentMessageHeader{" +
                " messageType=" + messageType +
                ", sessionMessageType=" + sessionMessageType +
                ", sequenceNumber (bytes)=" + Convertor.bytesToHex(sequenceNumber) +
                ", sequenceNumber=" + Convertor.byteArrayToInt32(sequenceNumber) +
                ", targetParticipantId (bytes)=" + Convertor.bytesToHex(targetParticipantId) +
                ", targetParticipantId=" + Convertor.byteArrayToInt32(targetParticipantId) +
                ", sourceParticipantId (bytes)=" + Convertor.bytesToHex(sourceParticipantId) +
                ", sourceParticipantId=" + Convertor.byteArrayToInt32(sourceParticipantId) +
                ", requestAcknowledge=" + requestAcknowledge +
                ", isFragment=" + isFragment +
                ", versionBytes=" + Convertor.bytesToHex(versionBytes) +
                ", channelIdBytes=" + Convertor.bytesToHex(channelIdBytes) +
                ", payloadLength (bytes)=" + Convertor.bytesToHex(payloadLength) +
                ", payloadLength=" + Convertor.byteArrayToInt(payloadLength) +
                '}';
    }
}
