/*
 * Bundles a session identifier, its streaming configuration and a TCP and a UDP port into one
 * object, set by the constructor and read back through getters or the public fields.
 */
package com.brilerel.XboxOneController.remote.common;

public class GamestreamSession {
    public String sessionId;
    public GamestreamConfiguration config;
    public int tcpPort;
    public int udpPort;

    public GamestreamSession(String sessionId, GamestreamConfiguration config, int tcpPort, int udpPort) {
        this.sessionId = sessionId;
        // Keeps the reference as given, so later changes to that configuration object show through
        // this session; a null config is accepted.
        this.config = config;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    public String getSessionId() {
        return sessionId;
    }

    public GamestreamConfiguration getConfig() {
        return config;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getUdpPort() {
        return udpPort;
    }
}
