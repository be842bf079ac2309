/*
 * Sends gamepad state on one channel. A single GamepadMessage is reused: each call sets its state
 * and channel id, then submits the session transport's send task to the executor without waiting
 * for the result.
 */
package com.brilerel.XboxOneController.remote.channels;

import com.brilerel.XboxOneController.remote.GamepadState;
import com.brilerel.XboxOneController.remote.messaging.session.messages.GamepadMessage;

/**
 *         Channel for sending Gamepad messages
 */
public class InputChannel {

    private ChannelMessageTransport transport;
    private GamepadMessage gamepadMessage;

    public InputChannel(ChannelMessageTransport transport) {

        this.gamepadMessage = new GamepadMessage();
        this.transport = transport;
    }

    public void sendGamepadStateAsync(GamepadState gamepadState) {
        gamepadMessage.setState(gamepadState);
        // The session transport is called directly here, so the channel id must be set by hand.
        gamepadMessage.getHeader().setChannelIdBytes(transport.getChannelId());
        // The returned Future is discarded, so a failed send is not reported back to this caller.
        transport.getTransport().getTransport().getExecutor().submit(transport.getTransport().sendAsync(gamepadMessage));
    }

    public ChannelMessageTransport getTransport () {
        return transport;
    }
}
