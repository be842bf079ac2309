/*
 * Parses an incoming connection response. The clear payload holds only the IV, and the decrypted
 * part yields the connection result, pairing state and participant id. It is built with the
 * session's CryptoContext so that ProtectedMessageBase can check the signature and decrypt.
 */
package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.enums.PairedIdentityState;
import com.brilerel.XboxOneController.remote.messaging.Header;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.ProtectedMessageBase;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public class ConnectionMessageResponse extends ProtectedMessageBase
{
    private ConnectionResult connectResult;
    private PairedIdentityState pairingState;
    private int participantId;

    public ConnectionMessageResponse(CryptoContext crypto) {
        this.header = new ConnectionMessageHeader(MessageType.CONNECTION_RESPONSE);
        this.crypto = crypto;
    }

    protected byte[] serializeProtectedPayload()
    {
        return null;
    }
    protected byte[] serializePayload()
    {
        return null;
    }
    protected void deserializePayload(byte[] data)
    {
        // Bytes 8 to 24 follow the eight-byte header, and setting initVector here is what lets
        // ProtectedMessageBase decrypt afterwards.
        byte[] iv = Arrays.copyOfRange(data, 8, 24);
        initVector = new IvParameterSpec(iv);
    }
    protected void deserializeProtectedPayload(byte[] data)
    {
        // Shorter data is reported and ignored, which leaves the fields at null, null and 0.
        if (data == null || data.length < 8)
        {
            System.out.println("xbx - Invalid protected payload length.");
            return;
        }
        // A two-byte result code, then a two-byte pairing state, then a 32-bit participant id at
        // bytes 4 to 8.
        this.connectResult = ConnectionResult.get(Arrays.copyOfRange(data, 0, 2));
        this.pairingState = PairedIdentityState.get(Arrays.copyOfRange(data, 2, 4));
        this.participantId = Convertor.byteArrayToInt32(Arrays.copyOfRange(data, 4, 8));
    }
    protected Header getHeader() {
        return this.header;
    }

    public int getParticipantId() {
        return participantId;
    }


    public String toString() {
        String sb = "{ " + "connectResult=" + connectResult +
                ", pairingState=" + pairingState +
                ", participantId=" + participantId +
                '}';
        return header + " ConnectionMessageResponse" + sb;
    }
}
