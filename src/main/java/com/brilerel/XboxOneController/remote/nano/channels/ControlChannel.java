/*
 * Opens the control channel and sends controller events over it. Opening is only the ChannelOpen
 * exchange, wrapped by opening so that success counts down the channels latch. Each controller
 * event is a separate Callable, meant to be run after the channel is open.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.nano.enums.ControllerEventType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.control.ControllerEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ControlChannel extends StreamingChannel {

    public ControlChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.CONTROL, transport, openMessage, channelsCountDownLatch);
    }

    // Console: ChannelOpen. Client: ChannelOpen.
    public Callable<Boolean> openAsync() {
        return opening(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                receiveChannelOpen();
                // The console's ChannelOpen must be taken first, since its flags are the ones
                // sendChannelOpen sends back.
                return sendChannelOpen();
            }
        });
    }

    // A controller added makes the console create and open the Input and Input Feedback channels
    public Callable<Boolean> sendControllerEventAsync(final ControllerEventType type, final byte controllerIndex) {
        // This Callable is not wrapped by opening, so sending an event never touches the latch. A
        // failed send returns false, and exceptions reach the caller.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return send(new ControllerEvent(type, controllerIndex));
            }
        };
    }
}
