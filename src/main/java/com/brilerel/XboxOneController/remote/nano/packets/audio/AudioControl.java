/*
 * Audio control message with the CONTROL payload type whose payload is a single 32-bit flag value
 * mapped to and from AudioControlFlags. Deserialization reads only the first four payload bytes
 * and ignores any remainder, and serialization writes the four bytes produced from
 * flags.getValue().
 */
package com.brilerel.XboxOneController.remote.nano.packets.audio;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioControlFlags;
import com.brilerel.XboxOneController.remote.nano.enums.AudioPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class AudioControl extends StreamerMessage {

    public AudioControlFlags flags;

    /**
     * Leaves flags null, so deserializeStreamer must set it before serializeStreamer is called,
     * since that method dereferences flags.
     */
    public AudioControl() {
        super(Convertor.int32ToByteArray(AudioPayloadType.CONTROL.getValue()));
    }

    public AudioControl(AudioControlFlags flags) {
        super(Convertor.int32ToByteArray(AudioPayloadType.CONTROL.getValue()));
        this.flags = flags;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        this.flags = AudioControlFlags.get(Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 0, 4)));
    }

    @Override
    protected byte[] serializeStreamer() {
        return Convertor.int32ToByteArrayLE(this.flags.getValue());
    }

    @Override
    public String toString() {
        return "AudioControl{" +
                "flags=" + flags +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
