/*
 * Runs the whole connection sequence on a background pool and then relays UI input and media
 * frames. connect() starts a UDP listener whose callback stamps lastIncomingMessage and queues
 * each datagram. It then discovers the console, connects, initialises the client, starts a
 * gamestream over the broadcast channel and hands the session to a NanoClient. isConnected waits
 * for that NanoClient and its channels, and only on success sets the connected flag that gates
 * every input method. Input also stops once ten seconds pass with no incoming datagram, which
 * triggers disconnect().
 */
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

    /**
     * Starts empty and is filled in place by setClient, so the reference stays the same object
     * through one connection; disconnect swaps in a new empty one.
     */
    public XboxClient client;
    private Device xboxDevice;
    private MessageListener messageListener;
    private ExecutorService executorService;
    private BlockingQueue<byte[]> incomingMessagesQueue;
    /**
     * connecting marks an attempt in progress and is reset by a failed check, while connected is
     * set only by a successful check and cleared by disconnect.
     */
    private volatile boolean connecting = false;
    private volatile boolean connected = false;

    /**
     * Written on the listener thread and read by connectionLost, so it is volatile; it stays 0
     * until the first datagram arrives.
     */
    private volatile long lastIncomingMessage;
    private View controllerView;

    public void connect(final String ip) {
        client = new XboxClient();

        // The connect task, the listener's endless receive loop and the discovery and connect
        // tasks all share these seven threads, and several of them block on futures while holding
        // a thread.
        executorService = Executors.newFixedThreadPool(7);

        this.connecting = true;

        incomingMessagesQueue = new LinkedBlockingDeque<byte[]>();

        // Created before the task starts so that isConnected can wait on it straight away.
        this.nanoClientOpenedLatch = new CountDownLatch(1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        messageListener = new MessageListener(ip, executorService);

                    } catch (NanoException e) {
                        Log.info(e.getMessage());
                        // Shutting the pool down here leaves isConnected to time out on the latch
                        // and report false.
                        executorService.shutdown();
                        return;
                    }

                    // Each received datagram refreshes the liveness stamp before it is queued for
                    // the protocol code.
                    messageListener.start(new MessageTransportCallback() {
                        @Override
                        public void onComplete(byte[] response) {
                            lastIncomingMessage = System.currentTimeMillis();
                            incomingMessagesQueue.add(response);
                        }
                    });

                    // Discover devices...
                    DiscoverDeviceService discoverService = new DiscoverDeviceService(ip, executorService);
                    Future<Device> deviceFuture = executorService.submit(discoverService.getDevice());

                    Device device = null;

                    try {
                        device = deviceFuture.get();

                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                    // With no device, whether from an error or a null result, the attempt ends by
                    // shutting the pool down.
                    if (device == null) {
                        executorService.shutdown();

                    } else {
                        xboxDevice = device;
                        startConnectProtocol(executorService, messageListener, incomingMessagesQueue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startConnectProtocol (ExecutorService executor, MessageListener messageListener, BlockingQueue<byte[]> incomingMessagesQueue) {
        ConnectDeviceService connectService = new ConnectDeviceService(executor, incomingMessagesQueue);

        // xboxDevice must be set before this call because the connect request is built from it;
        // the two empty strings are passed through as given.
        Future<XboxClient> connectFuture = executor.submit(connectService.connectAsync(xboxDevice, "", "", messageListener));

        XboxClient newClient = null;

        try {
            newClient = connectFuture.get();

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        if (newClient == null) {
            executor.shutdown();
            return;
        } else {
            // The connected client's state is copied into the existing object instead of replacing
            // the reference, and then init() opens its channels.
            client.setClient(newClient);
            client.init();
        }

        // Start gamestream Session!
        GamestreamConfiguration gsConfig = GamestreamConfiguration.getStandardConfig();
        // Blocks until the broadcast channel returns the gamestream session; if that fails,
        // session stays null and is still passed to NanoClient.
        Future<GamestreamSession> gamestreamSessionFuture = client.getExecutor().submit(client.getBroadcastChannel().startGamestreamAsync(gsConfig));

        GamestreamSession session = null;

        try {
            session = gamestreamSessionFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // Configure and connect to nano rdp
        NanoClient nanoClient = new NanoClient(xboxDevice.getAddress(), session);
        this.client.setNanoClient(nanoClient);
        // The latch is counted down after setNanoClient, so a waiter it releases already sees the
        // NanoClient; the protocol start follows asynchronously.
        nanoClientOpenedLatch.countDown();
        client.getNanoClient().initializeProtocolAsync();
    }

    public void setControllerView(View controllerView) {
        this.controllerView = controllerView;
    }

    /**
     * Returns null until the NanoClient and its transport exist, and again after disconnect
     * replaces the client.
     */
    public H264Frame getVideoFrame() {
        if (client != null)
            if (client.getNanoClient() != null)
                if (client.getNanoClient().getTransport() != null) {
                    return client.getNanoClient().getTransport().getFrameFromVideoQueue();
                }

        return null;
    }

    public AACFrame getAudioFrame() {
        if (client != null)
            if (client.getNanoClient() != null)
                if (client.getNanoClient().getTransport() != null) {
                    return client.getNanoClient().getTransport().getFrameFromAudioQueue();
            }

        return null;
    }

    private CountDownLatch nanoClientOpenedLatch;

    /**
     * The command is ignored until isConnected has succeeded, for a null button, and once the link
     * has gone silent, which also disconnects.
     */
    public void sendCommand(NanoGamepadButton button, boolean pressed) {
        if (!connected) {
            return;
        }

        if (button == null) {
            return;
        }

        if (connectionLost()) {
            return;
        }

        switch (button) {
            // trigger is part of analog data rather than a digital update
            case LEFT_THUMBSTICK:
                // Down is TRIGGER_LEFT max value
                // Up is TRIGGER_LEFT 0 value
                // so we must update the trigger initially via updateAnalog
                // and
                // subsequently set that trigger's value by calling sendAnalog
                float leftTriggerValue = pressed ? 32768f : 0;
                client.getNanoClient().updateAnalog(NanoGamepadAxis.TRIGGER_LEFT, leftTriggerValue);
                client.getNanoClient().sendAnalog();
                break;
            case RIGHT_THUMBSTICK:
                // Down is TRIGGER_RIGHT max value
                // Up is TRIGGER_RIGHT 0 value
                // so we must update the trigger initially via updateAnalog
                // and
                // subsequently set that trigger's value by calling sendAnalog
                float rightTriggerValue = pressed ? 32768f : 0;
                client.getNanoClient().updateAnalog(NanoGamepadAxis.TRIGGER_RIGHT, rightTriggerValue);
                client.getNanoClient().sendAnalog();
                break;
            default:
                // Every other button goes to the NanoClient as a digital press or release.
                client.getNanoClient().sendCommand(button, pressed);
                break;
        }
    }

    public void sendAnalog() {
        if (!connected) {
            return;
        }

        if (connectionLost()) {
            return;
        }

        client.getNanoClient().sendAnalog();
    }

    private boolean connectionLost() {
        long now = System.currentTimeMillis();

        // Ten seconds or more of silence counts as lost: with the last datagram at 1,000 ms, a
        // call at 11,000 ms disconnects.
        if (now >= lastIncomingMessage+(10000)) {
            // setControllerView must have been called first, because the snackbar is attached to
            // that view.
            Snackbar.make(controllerView, "Lost connection with the Xbox Device", Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
            disconnect();
            return true;

        } else {
            return false;
        }
    }

    public void updateAnalog(NanoGamepadAxis axis, float value) {
        if (!connected) {
            return;
        }

        // Unlike the send methods, this skips the liveness check.
        client.getNanoClient().updateAnalog(axis, value);
    }

    public boolean isConnected() {
        // Blocks the caller for up to about twenty seconds while the two latches are awaited.
        return isConnectedLogic();
    }

    private boolean isConnectedLogic() {
        try {
            if (!connecting) {
                return false;
            }

            // A timeout is not treated as an error here, because the latch counts are checked
            // below instead.
            nanoClientOpenedLatch.await(10, TimeUnit.SECONDS);
            if (client.getNanoClient() != null) {
                client.getNanoClient().getChannelsCountDownLatch().await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Each failed stage clears connecting, so later checks return false at once until connect
        // or setConnecting sets it again.
        if (nanoClientOpenedLatch.getCount() != 0) {
            connecting = false;

            return false;

        } else if (client.getNanoClient() == null) {
            connecting = false;

            return false;

        } else if (client.getNanoClient().getChannelsCountDownLatch() == null) {
            connecting = false;

            return false;

        } else if (client.getNanoClient().getChannelsCountDownLatch().getCount() != 0) {
            connecting = false;

            return false;
        }

        // Only this path enables sendCommand, sendAnalog and updateAnalog.
        connected = true;
        return true;
    }

    /**
     * Without a pool the callback runs at once with false; otherwise the possibly long check runs
     * on the pool, and the callback is invoked from that pool thread.
     */
    public void isConnected(final IsConnectedCallback isConnectedCallback) {
        if (executorService == null) {
            isConnectedCallback.onComplete(false);

        } else {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    isConnectedCallback.onComplete(isConnectedLogic());
                }
            });
        }
    }

    public void closeExecutor() {
        if (executorService != null) {
            // shutdown refuses new tasks but does not interrupt tasks that are already running.
            executorService.shutdown();
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void disconnect() {
        // The flag is cleared first so input methods stop before teardown, and the fresh empty
        // client makes the frame getters return null.
        connected = false;

        if (client != null) {
            client.disconnect();
        }

        client = new XboxClient();

        closeExecutor();
    }
}
