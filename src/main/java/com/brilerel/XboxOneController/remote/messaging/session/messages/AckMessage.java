/*
 * Acknowledgement payload: a 4-byte low watermark, a count followed by processed sequence numbers,
 * then a count followed by rejected ones, each entry 4 bytes. Instances are either built from
 * values for sending, with an ACK header, or parsed from received bytes, in which case no header
 * is set.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class AckMessage extends SessionMessageBase {

    public byte[] lowWatermark;
    /**
     * A HashSet of arrays compares arrays by identity, so two arrays with equal contents are both
     * kept and each is serialized.
     */
    public HashSet<byte[]> processedList = new HashSet<>();
    public HashSet<byte[]> rejectedList = new HashSet<>();

    public AckMessage() {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.ACK);
    }

    public AckMessage(byte[] array) {
        deserialize(array);
    }

    /**
     * Entries are copied into this message's own sets, so later changes to the caller's sets have
     * no effect, though the arrays themselves are shared.
     */
    public AckMessage(final byte[] lowWatermark, final HashSet<byte[]> processedList, final HashSet<byte[]> rejectedList) {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.ACK);

        this.lowWatermark = lowWatermark;
        this.processedList.addAll(processedList);
        this.rejectedList.addAll(rejectedList);
    }

    /**
     * Reads fields at running offsets. With a processed count of 2, bytes 0-3 are the watermark,
     * 4-7 the count, 8-15 the two ids, 16-19 the rejected count, and rejected ids start at 20.
     */
    public void deserialize(byte[] array) {
        this.lowWatermark = Arrays.copyOfRange(array, 0, 4);
        int processedListCount = Convertor.byteArrayToInt32(Arrays.copyOfRange(array, 4, 8));

        int offset = 8;

        for (int i = 0; i < processedListCount; i++) {
            byte[] id = Arrays.copyOfRange(array, offset, offset+4);
            processedList.add(id);
            offset += 4;
        }

        int rejectedCount = Convertor.byteArrayToInt32(Arrays.copyOfRange(array, offset, offset+4));
        offset += 4;

        for (int i = 0; i < rejectedCount; i++) {
            byte[] id = Arrays.copyOfRange(array, offset, offset+4);
            rejectedList.add(id);
            offset += 4;
        }
    }

    /**
     * Writes the same layout deserialize reads; entries come out in HashSet iteration order, not
     * insertion order, and lowWatermark must be set, since writing a null array throws.
     */
    public byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            baos.write(this.lowWatermark);
            baos.write(Convertor.int32ToByteArray(processedList.size()));
            for (byte[] item : processedList) {
                baos.write(item);
            }

            baos.write(Convertor.int32ToByteArray(rejectedList.size()));
            for (byte[] item : rejectedList) {
                baos.write(item);
            }

        } catch (IOException e) {
            // This will never throw an exception
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    public void setLowWatermark(byte[] lowWatermark) {
        this.lowWatermark = lowWatermark;
    }

    public SessionMessageHeader getHeader() {
        return header;
    }

    /**
     * Renders each entry as an int followed by a comma, so the result ends with a comma, and an
     * empty set gives an empty string.
     */
    public String getListAsString(HashSet<byte[]> list) {
        StringBuilder str = new StringBuilder();

        for (byte[] l : list) {
            str.append(Convertor.byteArrayToInt32(l));
            str.append(',');
        }

        return str.toString();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" AckMessage{ ");
        sb.append( "lowWatermark=" + Convertor.byteArrayToInt32(lowWatermark));
        sb.append(", lowWatermark (bytes)=" + Convertor.bytesToHex(lowWatermark));
        sb.append(", processedList=" + getListAsString(processedList));
        sb.append(", rejectedList=" + getListAsString(rejectedList));
        sb.append("}");
        return sb.toString();
    }
}
