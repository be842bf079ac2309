package com.brilerel.XboxOneController.remote;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.messaging.MessageTransportCallback;
import com.brilerel.XboxOneController.remote.nano.NanoClient;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.service.ConnectDeviceService;
import com.brilerel.XboxOneController.remote.service.DiscoverDeviceService;
import com.brilerel.XboxOneController.remote.service.IsConnectedCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * This is the main controller that manages the transfer of the video and audio data, as well as accepting button / stick presses from the UI and sending them
 * to the Xbox as commands.
 */
public class XboxController {

    private static final Logger Log = Logger.getLogger(XboxController.class.getName());
    public XboxClient client;
    private ExecutorService executorService;
    private MessageListener messageListener;
    private BlockingQueue<byte[]> incomingMessagesQueue;
    private long lastIncomingMessage;
    private Device xboxDevice;
    private boolean connecting = false;
    private View controllerView;
    private boolean connected = false;
    private CountDownLatch nanoClientOpenedLatch;

    public void connect(String ip) {

        client = new XboxClient();
        executorService = Executors.newFixedThreadPool(7);
        connecting = true;
        incomingMessagesQueue = new LinkedBlockingDeque<>();
        nanoClientOpenedLatch = new CountDownLatch(1);

        executorService.execute(new Runnable() {
            @Override
            public void run () {

                try {

                    // Initialize the Message Listener
                    try {
                        messageListener = new MessageListener(ip, executorService);
                    } catch (NanoException e) {
                        Log.info(e.getMessage());
                        return;
                    }
                    messageListener.start(new MessageTransportCallback() {
                        @Override
                        public void onComplete (byte[] message) {

                            lastIncomingMessage = System.currentTimeMillis();
                            // Keep adding messages to the queue
                            incomingMessagesQueue.add(message);
                        }
                    });

                    // Discover the Xbox device we want to connect with
                    Future<Device> discoverFuture;

                    DiscoverDeviceService discoverDeviceService = new DiscoverDeviceService(ip, executorService);
                    discoverFuture = executorService.submit(discoverDeviceService.getDevice());
                    Device device = null;
                    try {
                        device = discoverFuture.get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                    // Don't do any more work if we can't find a device
                    if (device == null) {
                        executorService.shutdown();
                        return;
                    }

                    xboxDevice = device;

                    // Start the connection protocol
                    startConnectProtocol(executorService, messageListener, incomingMessagesQueue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startConnectProtocol (ExecutorService executor, MessageListener messageListener, BlockingQueue<byte[]> incomingMessagesQueue) {

        // Initialize the connect device service
        ConnectDeviceService connectDeviceService = new ConnectDeviceService(executor, incomingMessagesQueue);
        // Connect with the Xbox controller
        Future<XboxClient> client = executor.submit(connectDeviceService.connectAsync(xboxDevice, "", "", messageListener));
        XboxClient xboxClient = null;
        try {
            xboxClient = client.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // Close the executor service
        if (xboxClient == null) {
            executor.shutdown();
        } else {
            this.client.setClient(xboxClient);

            this.client.init();
        }

        Future<GamestreamSession> simple = this.client.getExecutor().submit(this.client.getBroadcastChannel().startGamestreamAsync(GamestreamConfiguration.getStandardConfig()));
        GamestreamSession session = null;
        try { session = simple.get(); } catch (InterruptedException | ExecutionException e) {e.printStackTrace();}
        this.client.setNanoClient(new NanoClient(xboxDevice.getAddress(), session));
        nanoClientOpenedLatch.countDown();
        this.client.getNanoClient().initializeProtocolAsync();
    }

    public void setControllerView(View controllerView) {
        this.controllerView = controllerView;
    }

    public H264Frame getVideoFrame() {

        if (client != null) {
            if (client.getNanoClient() != null) {
                if (client.getNanoClient().getTransport() != null) {
                    return client.getNanoClient().getTransport().getFrameFromVideoQueue();
                }
            }
        }
        return null;
    }

    public AACFrame getAudioFrame() {

        if (client != null) {
            if (client.getNanoClient() != null) {
                if (client.getNanoClient().getTransport() != null) {
                    return client.getNanoClient().getTransport().getFrameFromAudioQueue();
                }
            }
        }
        return null;
    }

    public void sendCommand(NanoGamepadButton button, boolean value) {

        /*
            If we have not connected yet or if the button was not specified
         */
        if (!connected || button == null) {
            return;
        }

        if (connectionLost()) {
            return;
        }

        switch (button) {
            case LEFT_THUMBSTICK:
                float value1;
                if (!value)
                    value1 = 0;
                else value1 = 32768;
                client.getNanoClient().updateAnalog(NanoGamepadAxis.TRIGGER_LEFT, value1);
                client.getNanoClient().sendAnalog();
                break;
            case RIGHT_THUMBSTICK:
                float value2;
                if (!value)
                    value2 = 0;
                else value2 = 32768;
                client.getNanoClient().updateAnalog(NanoGamepadAxis.TRIGGER_RIGHT, value2);
                client.getNanoClient().sendAnalog();
                break;
            default:
                client.getNanoClient().sendCommand(button, value);
        }
    }

    public void sendAnalog() {

        /*
            If we have not connected yet
         */
        if (!connected) {
            return;
        }

        if (connectionLost()) {
            return;
        }

        client.getNanoClient().sendAnalog();
    }

    private boolean connectionLost() {

        if (System.currentTimeMillis() >= lastIncomingMessage + 10000L) {

            // If we have not received a message from the Xbox for 10 seconds or more, lets disconnect
            Snackbar.make(controllerView, "Lost connection with the Xbox Device", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
            disconnect();
            return true;
        }

        return false;
    }

    public void updateAnalog(NanoGamepadAxis axis, float value) {
        if (connected)
            client.getNanoClient().updateAnalog(axis, value);
    }

    public boolean isConnected() {
        boolean result = false;

        result = isConnectedLogic();

        return result;
    }

    private boolean isConnectedLogic() {

        try {

            if (!connecting) {
                return false;
            }

            // Wait for the Nano client to be initialized
            nanoClientOpenedLatch.await(10, TimeUnit.SECONDS);

            // Wait for the connection to pass all of the messages
            if (client.getNanoClient() != null) {
                client.getNanoClient().getChannelsCountDownLatch().await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Check if we are connected
        if (nanoClientOpenedLatch.getCount() != 0) { // Check if we can get the response
            connecting = false;
            return false;
        }

        if (client.getNanoClient() == null) { // Check if the nano client is initialized
            connecting = false;
            return false;
        }

        if (client.getNanoClient().getChannelsCountDownLatch() == null) { // Check if the latch is null
            connecting = false;
            return false;
        }

        if (client.getNanoClient().getChannelsCountDownLatch().getCount() != 0) { // Check if we have all the messages we need
            connecting = false;
            return false;
        }

        connected = true;
        return true;
    }


    public void isConnected(final IsConnectedCallback isConnectedCallback) {

        if (executorService == null) {
            isConnectedCallback.onComplete(false);
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = isConnectedLogic();
                isConnectedCallback.onComplete(result);
            }
        });
    }

    public void closeExecutor() {
        if (executorService != null)
            executorService.shutdown();
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void disconnect() {
        connected = false;
        if (client != null) {
            client.disconnect();
        }
        client = new XboxClient();
        closeExecutor();
    }
}
