/*
 * Drives one console session once a connection exists. The constructor layers a session transport
 * over the shared UDP listener. init() sends a local join on the core channel and, if that
 * succeeds, opens the input and broadcast channels and starts the heartbeat, after which gamepad
 * states go out over the input channel. An empty client made with the no-argument constructor can
 * be filled later by copying every field from a connected one through setClient. disconnect()
 * stops the session transport, the listener and the nano client in that order and skips any that
 * are absent.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.channels.BroadcastChannel;
import com.brilerel.XboxOneController.remote.channels.ChannelMessageTransport;
import com.brilerel.XboxOneController.remote.channels.InputChannel;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.enums.GamepadButtons;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.ServiceType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessage;
import com.brilerel.XboxOneController.remote.messaging.session.SessionInfo;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;
import com.brilerel.XboxOneController.remote.messaging.session.messages.LocalJoinMessage;
import com.brilerel.XboxOneController.remote.messaging.session.messages.StartChannelRequestMessage;
import com.brilerel.XboxOneController.remote.messaging.session.messages.StartChannelResponseMessage;
import com.brilerel.XboxOneController.remote.nano.NanoClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class XboxClient {
    private static final Logger Log = java.util.logging.Logger.getLogger(XboxClient.class.getName());

    /**
     * This is the channel id set on the local join and channel-start requests, which go out before
     * any other channel exists.
     */
    public static final byte[] CORE_CHANNEL = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    private MessageTransport messageTransport;
    private SessionMessageTransport sessionMessageTransport;
    public InputChannel inputChannel;
    public BroadcastChannel broadcastChannel;

    public int participantId;
    /**
     * Supplies request ids for channel starts; it is post-incremented, so on a fresh client the
     * input request uses 0 and the broadcast request uses 1.
     */
    private int channelRequestId = 0;

    private ExecutorService executor;
    private String address;

    /**
     * XboxController fills this queue with received datagrams, and the session transport is given
     * it at construction.
     */
    BlockingQueue<byte[]> incomingMessagesQueue;

    public NanoClient nanoClient;

    public XboxClient(){
        
    }

    /**
     * The device supplies only the address, while participantId and crypto go into the session
     * layer, and the listener must already exist.
     */
    public XboxClient(Device xboxDevice, int participantId, CryptoContext crypto, ExecutorService executor, MessageListener messageListener,BlockingQueue<byte[]> incomingMessagesQueue) {
        this.incomingMessagesQueue = incomingMessagesQueue;

        this.participantId = participantId;

        //create message transport
        this.messageTransport = new MessageTransport(messageListener);

        //create session message transport
        this.sessionMessageTransport = new SessionMessageTransport(messageTransport, new SessionInfo(this.participantId),crypto, this.incomingMessagesQueue);

        this.executor = executor;

        this.address = xboxDevice.getAddress();
    }

    public String getAddress() {
        return address;
    }

    /**
     * Copies all ten instance fields, so this object then shares the other client's transports,
     * channels, queue and executor instead of owning separate ones.
     */
    public void setClient(XboxClient newClient){
        this.incomingMessagesQueue = newClient.getIncomingMessagesQueue();
        this.participantId = newClient.getParticipantId();
        this.messageTransport = newClient.getMessageTransport();
        this.sessionMessageTransport = newClient.getSessionMessageTransport();
        this.inputChannel = newClient.getInputChannel();
        this.broadcastChannel = newClient.getBroadcastChannel();
        this.channelRequestId = newClient.getChannelRequestId();
        this.nanoClient = newClient.getNanoClient();
        this.executor = newClient.getExecutor();
        this.address = newClient.getAddress();

    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * The null checks let this run on an empty client; stopping the listener also shuts down the
     * executor it was built with.
     */
    public void disconnect() {
        if (sessionMessageTransport != null)
            this.sessionMessageTransport.stop();
        if (messageTransport != null)
            if (messageTransport.getListener() != null)
                this.messageTransport.getListener().stop();
        if (nanoClient != null)
            this.nanoClient.stop();
    }

    public void init(){
        //send local join
        LocalJoinMessage msg = new LocalJoinMessage();
        msg.getHeader().setChannelIdBytes(CORE_CHANNEL);

        // Blocks the calling thread until the join send finishes.
        Future<Boolean> result = executor.submit(this.sessionMessageTransport.sendAsync(msg));

        try {
            // On false nothing more happens: no channels open, no heartbeat starts and no
            // exception is thrown, so inputChannel stays null.
            if (result.get()){
                openChannels();
                // The heartbeat starts only after both channels are open.
                this.sessionMessageTransport.startHeartbeat();
            }
        } catch (InterruptedException | ExecutionException e) {
            // The interrupt flag is restored before wrapping, so callers further up still see the
            // interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("xbx - Local join failed", e);
        }
    }


    private void openChannels(){
        // Open input channel:
        ChannelMessageTransport inputTransport = startChannel(ServiceType.SYSTEM_INPUT);
        // Input is opened first, so it takes the lower request id.
        this.inputChannel = new InputChannel(inputTransport);

        ChannelMessageTransport broadcastTransport = startChannel(ServiceType.SYSTEM_BROADCAST);
        this.broadcastChannel = new BroadcastChannel(broadcastTransport);
    }

    public void setNanoClient(NanoClient nanoClient) {
        this.nanoClient = nanoClient;
    }

    private ChannelMessageTransport startChannel(ServiceType serviceType) {
        int requestId = this.channelRequestId++;
        StartChannelRequestMessage msg = new StartChannelRequestMessage(requestId, serviceType, 0);
        msg.getHeader().setChannelIdBytes(CORE_CHANNEL);

        // The send is given the expected reply type, and the future yields the raw response bytes.
        Future<byte[]> result = executor.submit(this.sessionMessageTransport.sendAsync(msg, SessionMessageType.START_CHANNEL_RESPONSE));

        byte[] responseBytes = null;
        try {
            responseBytes = result.get();
        } catch (InterruptedException | ExecutionException e) {
            // Failures are only printed here, which leaves responseBytes null for the check below.
            e.printStackTrace();
        }

        if (responseBytes == null) {
            System.out.println("xbx - An error occurred. Got no response from device...");
            // A missing response ends the whole process, so the return after it is not reached
            // once the exit goes through.
            System.exit(-1);
            return null;
        }

        // The raw bytes are parsed with the session transport's crypto context to reach the
        // fragment payload.
        SessionFragmentMessage response = new SessionFragmentMessage(sessionMessageTransport.crypto, responseBytes);

        StartChannelResponseMessage startChannelResponseMessage = getStartChannelResponseMessage(response);

        // The new transport sends on the channel id the console chose in its reply and reuses the
        // one session transport.
        return new ChannelMessageTransport(startChannelResponseMessage.getTargetChannelId(), sessionMessageTransport);
    }

    private StartChannelResponseMessage getStartChannelResponseMessage(SessionFragmentMessage response) {
        StartChannelResponseMessage res = new StartChannelResponseMessage();
        res.deserialize(response.getFragment());

        int resultCode = Convertor.byteArrayToInt32(res.getResult());
        // Any non-zero result, for example 1, also ends the process instead of returning.
        if (resultCode != 0) {
            System.out.println("xbx - An error occurred. got wrong result... resultCode: " + resultCode);
            System.exit(-1);
        }
        return res;
    }

    // Builds a gamepad state with only the given buttons set and all axes at zero.
    public GamepadState createSimpleGamepadState(GamepadButtons buttons) {
        // Fill the simple state
        GamepadState state = new GamepadState();
        // Wall-clock milliseconds serve as the state's timestamp.
        long timestamp = System.currentTimeMillis();

        state.setButtons(buttons);
        state.setLeftTrigger(0);
        state.setRightTrigger(0);
        state.setLeftThumbstickX(0);
        state.setRightThumbstickX(0);
        state.setLeftThumbstickY(0);
        state.setRightThumbstickY(0);
        state.setTimestamp(timestamp);

        return state;
    }

    // Sends a gamepad state with the given buttons over the input channel.
    public void sendGamepadCommand(GamepadButtons command) {
        GamepadState state = createSimpleGamepadState(command);
        // This needs init() to have opened the channels, because before that inputChannel is null.
        this.inputChannel.sendGamepadStateAsync(state);
    }

    public MessageTransport getMessageTransport() {
        return messageTransport;
    }

    public SessionMessageTransport getSessionMessageTransport() {
        return sessionMessageTransport;
    }

    public int getParticipantId() {
        return participantId;
    }

    public InputChannel getInputChannel() {
        return inputChannel;
    }

    public BroadcastChannel getBroadcastChannel() {
        return broadcastChannel;
    }

    public BlockingQueue<byte[]> getIncomingMessagesQueue() {
        return incomingMessagesQueue;
    }

    public int getChannelRequestId() {
        return channelRequestId;
    }

    public NanoClient getNanoClient() {
        return nanoClient;
    }
}
