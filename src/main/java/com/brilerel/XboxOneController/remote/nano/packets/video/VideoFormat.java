/*
 * Describes a video format and converts it to and from bytes. FPS, width, height and codec take 16
 * bytes, and only the RGB codec adds bits per pixel, a byte count and three colour masks, for 36
 * bytes in total. deserialize records how many bytes it consumed in offset, which callers can read
 * through getOffset to find where the data after the format begins.
 */
package com.brilerel.XboxOneController.remote.nano.packets.video;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.VideoCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VideoFormat {

    /**
     * Set only by deserialize, to 16 or 36; instances built with the other constructors report 0.
     */
    private int offset;
    public byte[] FPS;
    public byte[] width;
    public byte[] height;
    public VideoCodec codec;
    public byte[] bpp;
    public byte[] bytesCount;
    public byte[] redMask;
    public byte[] greenMask;
    public byte[] blueMask;

    /**
     * Parses immediately. A buffer shorter than the layout gets zero-padded fields from
     * Arrays.copyOfRange, or an exception once a start offset lies past its end.
     */
    public VideoFormat(byte[] packet) {
        this.deserialize(packet);
    }

    public VideoFormat(byte[] FPS, byte[] width, byte[] height, VideoCodec codec, byte[] bpp, byte[] bytesCount, byte[] redMask, byte[] greenMask, byte[] blueMask) {
        this.FPS = FPS;
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.bpp = bpp;
        this.bytesCount = bytesCount;
        this.redMask = redMask;
        this.greenMask = greenMask;
        this.blueMask = blueMask;
    }

    public VideoFormat() {
    }

    public byte[] serialize() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            buffer.write(Convertor.convertToLE(this.FPS));
            buffer.write(Convertor.convertToLE(this.width));
            buffer.write(Convertor.convertToLE(this.height));
            // codec must be non-null. Its numeric value is written with int32ToByteArrayLE, which
            // matches the byteArrayToInt32LE read in deserialize.
            buffer.write(Convertor.int32ToByteArrayLE(this.codec.getValue()));
            // The colour fields are written only for RGB and must be set in that case. For other
            // codecs they are skipped even if present.
            if (VideoCodec.RGB.equals(this.codec)) {
                buffer.write(Convertor.convertToLE(this.bpp));
                buffer.write(Convertor.convertToLE(this.bytesCount));
                buffer.write(Convertor.convertToLE(this.redMask));
                buffer.write(Convertor.convertToLE(this.greenMask));
                buffer.write(Convertor.convertToLE(this.blueMask));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    public void deserialize(byte[] data) {
        FPS = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        width = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
        height = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 12));
        // The codec comes from VideoCodec.get on the little-endian value at bytes 12-16, and it
        // alone decides whether the RGB fields follow.
        codec = VideoCodec.get(Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 12, 16)));

        offset = 16;
        if (VideoCodec.RGB.equals(codec)) {
            bpp = Convertor.convertToLE(Arrays.copyOfRange(data, 16, 20));
            bytesCount = Convertor.convertToLE(Arrays.copyOfRange(data, 20, 24));
            redMask = Convertor.convertToLE(Arrays.copyOfRange(data, 24, 28));
            greenMask = Convertor.convertToLE(Arrays.copyOfRange(data, 28, 32));
            blueMask = Convertor.convertToLE(Arrays.copyOfRange(data, 32, 36));
            offset = 36;
        }
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        // The RGB details are added only when codec is RGB, matching what serialize writes.
        String rgb = VideoCodec.RGB.equals(codec) ? ", bpp=" + Convertor.byteArrayToInt32(bpp) +
                ", bytesCount=" + Convertor.byteArrayToInt32(bytesCount) +
                ", redMask=" + Convertor.byteArrayToInt32(redMask) +
                ", greenMask=" + Convertor.byteArrayToInt32(greenMask) +
                ", blueMask=" + Convertor.byteArrayToInt32(blueMask) : "";
        return "VideoFormat{" +
                "FPS=" + Convertor.byteArrayToInt32(FPS) +
                ", width=" + Convertor.byteArrayToInt32(width) +
                ", height=" + Convertor.byteArrayToInt32(height) +
                ", codec=" + codec +
                rgb +
                '}';
    }
}
