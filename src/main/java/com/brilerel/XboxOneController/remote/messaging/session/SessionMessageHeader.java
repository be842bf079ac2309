/*
 * Holds the fields that session headers share: session message type, payload length, the
 * acknowledge and fragment flags, version and channel id bytes. Subclasses decide the wire layout
 * by supplying serialize. The setters store the given arrays as they are, with no length checks.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import com.brilerel.XboxOneController.remote.messaging.IHeader;

public abstract class SessionMessageHeader implements IHeader {

    public SessionMessageType sessionMessageType;
    public byte[] payloadLength;
    public boolean requestAcknowledge;
    public boolean isFragment;
    public byte[] versionBytes;
    public byte[] channelIdBytes;

    @Override
    public void setPayloadLength(byte[] val){
        payloadLength = val;
    }

    public byte[] getPayloadLength(){
        return payloadLength;
    }


    public SessionMessageType getSessionMessageType(){
        return sessionMessageType;
    }

    public void setSessionMessageType(SessionMessageType val){
        sessionMessageType = val;
    }
    public boolean isRequestAcknowledge() {
        return requestAcknowledge;
    }
    public void setRequestAcknowledge(boolean val){
        requestAcknowledge =val;
    }
    public boolean isFragment() {
        return isFragment;
    }
    public void setFragment(boolean val){
        isFragment = val;
    }

    public byte[] getVersionBytes() {
        return versionBytes;
    }
    public void setVersionBytes(byte[] val){
        versionBytes= val;
    }

    public byte[] getChannelIdBytes() {
        return channelIdBytes;
    }
    public void setChannelIdBytes(byte[] val){
        channelIdBytes=val;
    }

    @Override
    abstract public byte[] serialize();
}
