/*
 * Models the video server handshake of the streamer protocol as raw byte-array fields plus a list
 * of video formats. Both constructors tag the message with the server-handshake payload type
 * through StreamerMessage. deserializeStreamer reads a fixed 28-byte prefix and then parses
 * formats back to back, moving forward by the size each format reports. serializeStreamer writes
 * the same prefix in the same order, with a count taken from the list, followed by each serialized
 * format. The scalar fields stay as bytes, and toString shows them both as hex and as integers.
 */
package com.brilerel.XboxOneController.remote.nano.packets.video;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.VideoPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoServerHandshake extends StreamerMessage {

    /**
     * Four bytes taken from offset 0 of the payload, like width, height and FPS after it.
     */
    public byte[] protocolVersion;                 // bytes
    public byte[] width;                           // bytes
    public byte[] height;                          // bytes
    public byte[] FPS;                             // bytes
    /**
     * Eight bytes, payload offsets 16 to 24.
     */
    public byte[] referenceTimestamp;              // long
    public List<VideoFormat> formats;

    /**
     * Scalar fields start as null, while formats starts as an empty list so that
     * deserializeStreamer can append to it.
     */
    public VideoServerHandshake () {
        super( Convertor.int32ToByteArray(VideoPayloadType.SERVER_HANDSHAKE.getValue() ) );

        this.formats = new ArrayList<VideoFormat>();
    }

    public VideoServerHandshake(byte[] protocolVersion, byte[] width, byte[] height, byte[] FPS, byte[] referenceTimestamp, ArrayList<VideoFormat> formats ) {
        super( Convertor.int32ToByteArray(VideoPayloadType.SERVER_HANDSHAKE.getValue() ) );

        this.protocolVersion = protocolVersion;
        this.width = width;
        this.height = height;
        this.FPS = FPS;
        this.referenceTimestamp = referenceTimestamp;

        // The list is copied, so later changes to the caller's list do not reach this message,
        // although the VideoFormat objects themselves are shared.
        this.formats = new ArrayList<VideoFormat>();
        this.formats.addAll( formats );
    }

    @Override
    protected void deserializeStreamer(byte[] streamerMessage) {
        // Fixed layout: 0-4 protocol version, 4-8 width, 8-12 height, 12-16 FPS, 16-24 timestamp,
        // 24-28 format count. Arrays.copyOfRange pads with zeros past the end and throws once the
        // start index passes the length, so a 20-byte payload yields a half-zero timestamp and
        // then an exception on the count.
        this.protocolVersion = Convertor.convertToLE( Arrays.copyOfRange(streamerMessage, 0 , 4) );
        this.width           = Convertor.convertToLE( Arrays.copyOfRange(streamerMessage, 4 , 8) );
        this.height          = Convertor.convertToLE( Arrays.copyOfRange(streamerMessage, 8 , 12) );
        this.FPS             = Convertor.convertToLE( Arrays.copyOfRange(streamerMessage, 12, 16) );
        this.referenceTimestamp    = Convertor.convertToLE( Arrays.copyOfRange(streamerMessage, 16, 24) );
        int formatCount            = Convertor.byteArrayToInt32LE( Arrays.copyOfRange(streamerMessage, 24, 28) );

        int offset = 28;
        // The loop stops at the declared count or when the bytes run out, whichever comes first.
        // With a count of 3 but only two formats' worth of bytes, it ends once offset reaches the
        // length.
        for(int i = 0; i < formatCount && offset < streamerMessage.length; i++) {
            // Each format receives the whole remaining tail and reports through getOffset how many
            // bytes it used.
            VideoFormat format = new VideoFormat( Arrays.copyOfRange(streamerMessage, offset, streamerMessage.length) );
            this.formats.add( format );
            int consumed = format.getOffset();
            // The format has already been added at this point. A non-positive size would leave
            // offset unchanged and parse the same bytes again, so the loop stops instead.
            if (consumed <= 0) {
                break;
            }
            offset += consumed;
        }
    }

    @Override
    protected byte[] serializeStreamer() {
        // The count comes from formats.size(), so it always matches the number of formats written
        // below.
        byte[] payload = Convertor.concatAll(
                Convertor.convertToLE( this.protocolVersion ),
                Convertor.convertToLE( this.width ),
                Convertor.convertToLE( this.height ),
                Convertor.convertToLE( this.FPS ),
                Convertor.convertToLE( this.referenceTimestamp ),
                Convertor.int32ToByteArrayLE( this.formats.size() )
        );

        for ( VideoFormat format : this.formats) {
            // The array is rebuilt once for each format appended.
            payload = Convertor.concatAll(payload, format.serialize() );
        }

        return payload;
    }

    public byte[] getProtocolVersion() {
        return protocolVersion;
    }

    public byte[] getWidth() {
        return width;
    }

    public byte[] getHeight() {
        return height;
    }

    public byte[] getFPS() {
        return FPS;
    }

    public byte[] getReferenceTimestamp() {
        return referenceTimestamp;
    }

    public List<VideoFormat> getFormats() {
        return formats;
    }

    @Override
    public String toString() {
        // Integer views use Convertor.byteArrayToInt32 on the stored bytes, and the timestamp is
        // shown only as hex. Inherited header fields are included.
        return "VideoServerHandshake{" +
                "protocolVersion (bytes)=" + Convertor.bytesToHex(this.protocolVersion) +
                ", protocolVersion=" + Convertor.byteArrayToInt32(this.protocolVersion) +
                ", width (bytes)=" + Convertor.bytesToHex(this.width) +
                ", width=" + Convertor.byteArrayToInt32(this.width) +
                ", height (bytes)=" + Convertor.bytesToHex(this.height) +
                ", height=" + Convertor.byteArrayToInt32(this.height) +
                ", FPS (bytes)=" + Convertor.bytesToHex(this.FPS) +
                ", FPS=" + Convertor.byteArrayToInt32(this.FPS) +
                ", referenceTimestamp=" + Convertor.bytesToHex(this.referenceTimestamp) +
                ", formats=" + Arrays.toString(this.formats.toArray()) +
                ", channel=" + this.channel +
                ", header=" + this.header +
                ", streamerHeader=" + this.streamerHeader +
                ", streamerSize (bytes)=" + Convertor.bytesToHex(this.streamerSize) +
                '}';
    }
}
