/*
 * Builds outgoing connection requests. The clear payload carries the uuid, the public key type and
 * key from CryptoContext, and the IV. The encrypted part carries the user hash, the auth token and
 * three 32-bit sequence values. generateConnectRequest turns one request holding full credentials
 * into one or more requests, splitting the auth token across fragments that share a sequence
 * range, and incoming bytes are not parsed by this class.
 */
package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.Header;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.ProtectedMessageBase;

import java.util.ArrayList;
import java.util.List;

public class ConnectionMessageRequest extends ProtectedMessageBase {
    public byte[] publicKeyType;
    public byte[] publicKey;
    public SGString userHash;
    public SGString authToken;
    /**
     * sequenceNumber is this request's position, and sequenceBegin and sequenceEnd bound the run
     * of fragments it belongs to, as set by generateConnectRequest.
     */
    public int sequenceNumber;
    public int sequenceBegin;
    public int sequenceEnd;
    public byte[] sequenceNumberBytes;
    public byte[] sequenceBeginBytes;
    public byte[] sequenceEndBytes;
    public byte[] uuid;

    /**
     * Leaves crypto and all payload fields null, so they must be filled before serialize.
     */
    public ConnectionMessageRequest() {
        this.header = new ConnectionMessageHeader(MessageType.CONNECTION_REQUEST);
    }

    /**
     * The sequence values stay at 0 here.
     */
    public ConnectionMessageRequest(byte[] uuid, CryptoContext crypto, String userHash, String authToken) {
        this.header = new ConnectionMessageHeader(MessageType.CONNECTION_REQUEST);
        this.uuid = uuid;
        this.crypto = crypto;
        this.userHash = new SGString(userHash);
        this.authToken = new SGString(authToken);
        this.publicKeyType = crypto.getPublicKeyType();
        this.publicKey = crypto.getPublicKey();
    }

    public ConnectionMessageRequest(byte[] uuid, CryptoContext crypto, String userHash, String authToken, int sequenceNumber, int sequenceBegin, int sequenceEnd) {
        this.header = new ConnectionMessageHeader(MessageType.CONNECTION_REQUEST);
        this.uuid = uuid;
        this.crypto = crypto;

        this.userHash = new SGString(userHash);
        this.authToken = new SGString(authToken);

        this.publicKeyType = crypto.getPublicKeyType();
        this.publicKey = crypto.getPublicKey();

        this.sequenceNumber = sequenceNumber;
        this.sequenceBegin = sequenceBegin;
        this.sequenceEnd = sequenceEnd;
    }


    /**
     * The order here is the wire order of the encrypted part.
     */
    protected byte[] serializeProtectedPayload() {
        return Convertor.concatAll(
                userHash.getSgstringValue(),
                authToken.getSgstringValue(),
                Convertor.int32ToByteArray(sequenceNumber),
                Convertor.int32ToByteArray(sequenceBegin),
                Convertor.int32ToByteArray(sequenceEnd));
    }

    /**
     * initVector is set by ProtectedMessageBase.serialize before this method runs.
     */
    protected byte[] serializePayload() {
        return Convertor.concatAll(
                uuid,
                publicKeyType,
                publicKey,
                initVector.getIV());
    }

    protected void deserializePayload(byte[] payload) {
    }

    protected void deserializeProtectedPayload(byte[] payload) {
    }

    @Override
    protected Header getHeader() {
        return this.header;
    }

    /**
     * A copy with an empty user hash and token, and all three sequence values equal to
     * sequenceValue.
     */
    public ConnectionMessageRequest generateAnonymousRequest(int sequenceValue) {
        return new ConnectionMessageRequest(this.uuid, this.crypto, "", "", sequenceValue, sequenceValue, sequenceValue);
    }

    /**
     * Returns a single anonymous request when either credential is null or empty, and otherwise
     * one request per fragment.
     */
    public List<ConnectionMessageRequest> generateConnectRequest(int sequenceValue) {
        List<ConnectionMessageRequest> output = new ArrayList<ConnectionMessageRequest>();
        ConnectionMessageRequest anonymousRequest = generateAnonymousRequest(sequenceValue);
        // serializing fills in the header lengths used below
        anonymousRequest.serialize();
        // The body length of an anonymous request is the fixed overhead, and 1024 minus it is the
        // room left for auth data in each fragment.
        int anonymousReqLen = ((ConnectionMessageHeader)anonymousRequest.getHeader()).getBodyPayloadLength();
        if((this.authToken == null || this.authToken.getLength() == 0) || (this.userHash == null || this.userHash.getLength() == 0)) {
            output.add(anonymousRequest);
        }
        else {
            int authDataLength = this.userHash.getLength() + this.authToken.getLength();
            int authTokenOutPos = 0;
            int maxFragmentSize = 1024 - anonymousReqLen;
            // Ceiling division: an overhead of 200 gives maxFragmentSize 824, and 2100 bytes of
            // auth data give 2 whole fragments plus a remainder of 452, so 3 fragments.
            int fragmentCount = authDataLength / maxFragmentSize;
            if(authDataLength % maxFragmentSize > 0)
                fragmentCount++;
            if(fragmentCount <= 1)
                System.out.println("xbx - Authentication data too small to fragment");

            for(int i = 0; i < fragmentCount; i++) {
                String outputUserHash;
                String outputAuthToken;
                int readLength;
                // The first fragment carries the whole user hash and fills the rest with token,
                // while later fragments carry token only. With a 100-character hash and a
                // 2000-character token, the reads are 724, 824 and 452, covering all 2000.
                if(i == 0) {
                    outputUserHash = this.userHash.getValue();
                    readLength = Math.min(maxFragmentSize - outputUserHash.length(), this.authToken.getValue().length());
                }
                else {
                    outputUserHash = "";
                    readLength = Math.min(maxFragmentSize, this.authToken.getValue().length() - authTokenOutPos);
                }
                // authTokenOutPos tracks how much of the token has already been emitted, so each
                // fragment continues where the previous one stopped.
                outputAuthToken = this.authToken.getValue().substring(authTokenOutPos, readLength + authTokenOutPos);
                authTokenOutPos += outputAuthToken.length();
                // Fragment i gets sequence number sequenceValue + i, and all fragments share begin
                // sequenceValue and end sequenceValue + fragmentCount; for example, numbers 5, 6
                // and 7 with begin 5 and end 8.
                output.add(new ConnectionMessageRequest(this.uuid, this.crypto, outputUserHash, outputAuthToken, sequenceValue + i, sequenceValue, sequenceValue + fragmentCount));
            }
        }
        return output;
    }

    public void setSequenceEnd(int val)
    {
        this.sequenceEnd = val;
    }

    /**
     * Reads initVector, so it expects serialize to have run first; the sequence byte fields are
     * printed only when sequenceNumberBytes is set.
     */
    public String toString() {
        String sequenceBytesDebug;

        if(this.sequenceNumberBytes != null)
            sequenceBytesDebug = "{ " + "sequenceNumberBytes=" + Convertor.bytesToHex(this.sequenceNumberBytes) +
            ", sequenceBeginBytes=" + Convertor.bytesToHex(this.sequenceBeginBytes) +
                ", sequenceEndBytes=" + Convertor.bytesToHex(this.sequenceEndBytes) + "}";
        else
            sequenceBytesDebug = "{}";
        String toString = "{ " + "publicKeyType (bytes)=" + Convertor.bytesToHex(publicKeyType) +
                ", publicKey (bytes)=" + Convertor.bytesToHex(publicKey) +
                ", initVector (bytes)=" + Convertor.bytesToHex(initVector.getIV()) +
                ", userHash='" + userHash.getValue() + '\'' +
                ", authToken='" + authToken.getValue() + '\'' +
                ", sequenceNumber=" + sequenceNumber +
                ", sequenceBegin=" + sequenceBegin +
                ", sequenceEnd=" + sequenceEnd +
                ", uuid (bytes)=" + Convertor.bytesToHex(uuid) +
                ", sequenceBytes=" + sequenceBytesDebug +
                '}';
        return header + " ConnectionMessageRequest" + toString + " " + crypto;
    }
}
