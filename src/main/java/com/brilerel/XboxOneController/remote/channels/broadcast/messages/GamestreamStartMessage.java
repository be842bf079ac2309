package com.brilerel.XboxOneController.remote.channels.broadcast.messages;

import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;

/**
 * Broadcast message asking the console to start a Gamestream session.
 * Written by Jackson as {"type":1,"configuration":{...},"reQueryPreviewStatus":false}.
 */
public class GamestreamStartMessage {
    // Broadcast message type "start gamestream"
    private static final int START_GAMESTREAM = 1;

    private final GamestreamConfiguration configuration;
    private final boolean reQueryPreviewStatus;

    public GamestreamStartMessage(GamestreamConfiguration configuration, boolean reQueryPreviewStatus) {
        this.configuration = configuration;
        this.reQueryPreviewStatus = reQueryPreviewStatus;
    }

    public int getType() {
        return START_GAMESTREAM;
    }

    public GamestreamConfiguration getConfiguration() {
        return configuration;
    }

    public boolean getReQueryPreviewStatus() {
        return reQueryPreviewStatus;
    }
}
