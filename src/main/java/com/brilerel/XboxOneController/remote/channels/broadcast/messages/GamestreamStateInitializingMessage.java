package com.brilerel.XboxOneController.remote.channels.broadcast.messages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Gamestream state message sent by the console (broadcast type 3); in state
 * "initializing" it carries the Nano session id and its TCP / UDP ports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GamestreamStateInitializingMessage {
    private int state;
    private String sessionId;
    private int tcpPort;
    private int udpPort;

    public int getState() {
        return state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getUdpPort() {
        return udpPort;
    }
}
