/*
 * Describes one audio stream format (channel count, sample rate and codec, plus sample size and
 * sample type for PCM only) and converts it to and from its binary layout. The layout has variable
 * length: every codec has three 4-byte fields and PCM adds two more, so deserialize records in
 * offset how many bytes it consumed (12 or 20). AudioServerHandshake relies on that offset to step
 * through a packed list of formats, and AudioClientHandshake embeds one format after its frame ID.
 */
package com.brilerel.XboxOneController.remote.nano.packets.audio;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioCodec;

import java.util.Arrays;

public class AudioFormat {

    public byte[] channels;
    public byte[] sampleRate;
    public AudioCodec codec;
    public byte[] sampleSize;// Only if codec == PCM
    public byte[] sampleType;// Only if codec == PCM

    /**
     * Bytes consumed by the last deserialize call. It stays 0 for objects built by the other
     * constructors, since only deserialize sets it.
     */
    private int offset;// Offset in packet data

    public AudioFormat(byte[] data) {
        deserialize(data);
    }

    public AudioFormat(byte[] channels, byte[] sampleRate, AudioCodec codec, byte[] sampleSize, byte[] sampleType) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.codec = codec;
        this.sampleSize = sampleSize;
        this.sampleType = sampleType;
    }

    /**
     * Builds a format from plain ints and sets sample size and type to zero, so the object is
     * complete even though serialize writes those two fields only for PCM.
     */
    public AudioFormat(int channels, int sampleRate, AudioCodec codec) {
        this.channels = Convertor.int32ToByteArray(channels);
        this.sampleRate = Convertor.int32ToByteArray(sampleRate);
        this.codec = codec;
        this.sampleSize = Convertor.int32ToByteArray(0);
        this.sampleType = Convertor.int32ToByteArray(0);
    }

    /**
     * Fields stay null here, and serialize dereferences codec, so callers must set the fields or
     * call deserialize before serializing.
     */
    public AudioFormat() {

    }

    public void deserialize(byte[] data) {
        this.channels = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        this.sampleRate = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
        this.codec = AudioCodec.get(Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 8, 12)));
        // Non-PCM formats end after the codec field, so 12 bytes are consumed.
        this.offset = 12;

        // Example: for PCM, sample size comes from bytes 12–15 and sample type from bytes 16–19,
        // giving offset 20. Any other codec leaves sampleSize and sampleType untouched.
        if (AudioCodec.PCM.equals(codec)) {
            this.sampleSize = Convertor.convertToLE(Arrays.copyOfRange(data, 12, 16));
            this.sampleType = Convertor.convertToLE(Arrays.copyOfRange(data, 16, 20));
            this.offset = 20;
        }
    }

    public byte[] serialize() {
        byte[] data = Convertor.concatAll(
                Convertor.convertToLE(this.channels),
                Convertor.convertToLE(this.sampleRate),
                Convertor.int32ToByteArrayLE(this.codec.getValue())
        );

        // Mirrors deserialize: the PCM-only fields are appended only for PCM, so the written
        // length matches the offset a reader will compute.
        if (AudioCodec.PCM.equals(codec)) {
            data = Convertor.concatAll(
                    data,
                    Convertor.convertToLE(this.sampleSize),
                    Convertor.convertToLE(this.sampleType)
            );
        }

        return data;
    }

    public byte[] getChannels() {
        return channels;
    }

    public byte[] getSampleRate() {
        return sampleRate;
    }

    public AudioCodec getCodec() {
        return codec;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public String toString() {
        String pcmFields = "";
        if(AudioCodec.PCM.equals(codec)) {
            pcmFields = ", SampleSize=" + Convertor.byteArrayToInt32(sampleSize) +
                    ", SampleType=" + Convertor.byteArrayToInt32(sampleType);
        }

        return "AudioFormat{" +
                "Channels=" + Convertor.byteArrayToInt32(channels) +
                ", SampleRate=" + Convertor.byteArrayToInt32(sampleRate) +
                ", Codec=" + codec +
                pcmFields +
                ", offset=" + offset +
                '}';
    }
}
