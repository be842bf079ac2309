/*
 * Wraps session messages in encrypted fragment messages, sends them through a lower
 * MessageTransport, and reads replies from a queue that other code fills. Each send takes the next
 * local sequence number under the object lock and builds a Callable. That Callable frames the
 * message with the number and the participant id, then blocks on the inner transport's future.
 * Sends that wait for a reply and the heartbeat both hold queueLock while reading the queue, so a
 * heartbeat drain cannot swallow an awaited reply. Every message read from the queue updates
 * serverSequenceNumber and is acknowledged straight away if it asks for it; startHeartbeat begins
 * the keep-alive and stop ends it.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.brilerel.XboxOneController.remote.XboxClient;
import com.brilerel.XboxOneController.remote.channels.broadcast.GamestreamStateMessageType;
import com.brilerel.XboxOneController.remote.channels.broadcast.messages.GamestreamStateInitializingMessage;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.IMessageTransport;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.messages.AckMessage;
import com.brilerel.XboxOneController.remote.messaging.session.messages.JsonMessage;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class SessionMessageTransport implements IMessageTransport {

    private static final Logger Log = Logger.getLogger(SessionMessageTransport.class.getName());

    /**
     * Last local sequence number handed out; it is incremented before use, so the first message
     * sent carries 1, and the heartbeat sends its current value as the low watermark.
     */
    private int sequenceNumber;
    private int participantId;
    public CryptoContext crypto;
    private MessageTransport transport;
    private ScheduledExecutorService keepAliveExecutor;
    private BlockingQueue<byte[]> queue;
    /**
     * Raw sequence-number bytes of the most recent fragment read from the queue, used as the low
     * watermark when acknowledging; it holds no bytes until the first message is read.
     */
    private byte[] serverSequenceNumber = {};
    /**
     * Guards reading the shared queue so the heartbeat drain and a send awaiting a reply never
     * take messages at the same time.
     */
    private final Object queueLock = new Object();

    /**
     * The participant id is read once here and stamped into every outgoing fragment header; the
     * queue is shared, so whatever feeds it decides what replies arrive.
     */
    public SessionMessageTransport(MessageTransport messageTransport, SessionInfo sessionInfo, CryptoContext crypto, BlockingQueue<byte[]> sharedQueue) {

        this.transport = messageTransport;
        this.participantId = sessionInfo.getParticipantId();
        this.crypto = crypto;
        this.queue = sharedQueue;
    }

    /**
     * Shuts down only the heartbeat executor, and only if startHeartbeat has run; the inner
     * transport is left alone.
     */
    public void stop() {
        if (keepAliveExecutor != null)
            keepAliveExecutor.shutdown();
    }

    /**
     * Nothing is sent until the returned Callable runs, but the sequence number is fixed now under
     * the lock, so two callers never share a number; Callables run out of creation order send
     * numbers out of order. The Callable yields whether the inner send succeeded.
     */
    public synchronized Callable<Boolean> sendAsync(final SessionMessageBase message) {

        final int sequenceNumber = ++this.sequenceNumber;

        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (message.getHeader().isRequestAcknowledge())
                    return sendFragmentAsync(message, sequenceNumber);
                else
                    return sendFragmentAsync(message, sequenceNumber);
            }
        };
    }

    /**
     * Same numbering as the other sendAsync, but the Callable then reads the queue until a
     * fragment of waitForResType arrives and returns its raw encrypted bytes, or null if the send
     * failed.
     */
    public synchronized Callable<byte[]> sendAsync(final SessionMessageBase message, final SessionMessageType waitForResType) {

        final int sequenceNumber = ++this.sequenceNumber;

        return new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                boolean result;

                // the heartbeat does not take from the queue while a response is awaited
                synchronized (queueLock) {
                    if (message.getHeader().isRequestAcknowledge())
                        result = sendFragmentAsync(message, sequenceNumber);
                    else
                        result = sendFragmentAsync(message, sequenceNumber);

                    if (result) {
                        // Fragments of other types read along the way are discarded, though
                        // getMessageFromQueue has already acknowledged them if they asked for it.
                        byte[] response = getSpecificResponseTypeFromQueue(waitForResType);

                        // JSON replies get one more filter: reading continues until a JSON message
                        // reports the initializing gamestream state.
                        if (waitForResType.equals(SessionMessageType.JSON))
                            response = waitForGamestreamStateInitializingMessage(response, waitForResType);

                        SessionFragmentMessage responseMessage = new SessionFragmentMessage(crypto, response);
                        SessionFragmentMessageHeader header = (SessionFragmentMessageHeader) responseMessage.getHeader();

                        serverSequenceNumber = header.getSequenceNumber();

                        return response;
                    }
                }

                return null;
            }
        };
    }

    /**
     * Blocks on take until a fragment arrives, decrypts its header with crypto, records its
     * sequence number, acknowledges it if requested and returns the raw bytes unchanged, so
     * callers decode them again themselves.
     */
    public byte[] getMessageFromQueue() {

        byte[] msg = null;
        try {
            msg = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SessionFragmentMessage sessionFragmentMessage = new SessionFragmentMessage(crypto, msg);

        SessionFragmentMessageHeader header = (SessionFragmentMessageHeader) sessionFragmentMessage.getHeader();

        serverSequenceNumber = header.getSequenceNumber();

        if (header.isRequestAcknowledge())
            acknowledgeDeviceMessage(sessionFragmentMessage, header);

        return msg;
    }

    /**
     * Sends an AckMessage on the core channel whose low watermark is the latest server sequence
     * number and whose processed list holds only this fragment's number, then waits for the send.
     * The ack goes through sendAsync, so it uses up a local sequence number too.
     */
    private void acknowledgeDeviceMessage(SessionFragmentMessage fragment, SessionFragmentMessageHeader header) {
        SessionFragmentMessageHeader rHeader = (SessionFragmentMessageHeader) fragment.getHeader();
        SessionMessageType messageType = rHeader.getSessionMessageType();
        Future<Boolean> task;

        if (messageType.equals(SessionMessageType.ACK))
            new AckMessage(fragment.getFragment());
        else if (messageType.equals(SessionMessageType.JSON))
            new JsonMessage(fragment.getFragment());

        HashSet<byte[]> processedList = new HashSet<>();
        processedList.add(header.getSequenceNumber());

        AckMessage msg = new AckMessage(this.serverSequenceNumber, processedList, new HashSet<byte[]>());
        msg.getHeader().setChannelIdBytes(XboxClient.CORE_CHANNEL);
        // Waiting on the task makes getMessageFromQueue return only after the acknowledgement has
        // been handed to the transport.
        task = transport.getExecutor().submit(sendAsync(msg));

        try {
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fragment around the message's serialized bytes, using the given sequence number
     * and the participant id, and encrypts it with crypto. The result stays false if the wait is
     * interrupted or the send task throws.
     */
    private boolean sendFragmentAsync(SessionMessageBase message, int sn) {
        boolean result = false;

        SessionFragmentMessage sessionFragmentMessage = new SessionFragmentMessage();

        SessionMessageHeader header = message.getHeader();

        sessionFragmentMessage.setHeader(header, sn, participantId, 0);
        sessionFragmentMessage.setFragment(message.serialize());
        sessionFragmentMessage.setCrypto(crypto);
        sessionFragmentMessage.serialize();
        byte[] array = sessionFragmentMessage.serialize();

        // The inner transport's Callable runs on its own executor; the blocking get below makes
        // this method synchronous.
        Future<Boolean> future = transport.getExecutor().submit(transport.sendAsync(array));

        try {
            result = future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the JSON payload as a GamestreamStateInitializingMessage and keeps pulling further
     * messages of the same type until one's state equals INITIALIZING. It returns that message's
     * raw bytes; on a parse error it returns the last bytes read.
     */
    private byte[] waitForGamestreamStateInitializingMessage(byte[] msg, SessionMessageType sessionMessageType) {

        SessionFragmentMessage sessionFragmentMessage = new SessionFragmentMessage(crypto, msg);
        JsonMessage response = new JsonMessage(sessionFragmentMessage.getFragment());

        GamestreamStateInitializingMessage initializingMessage;

        try {
            // The setting is applied to the shared mapper, so it stays in force for every later
            // user of Convertor.objectMapper.
            Convertor.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            initializingMessage = Convertor.objectMapper.readValue(response.getJsonString().getValue(), GamestreamStateInitializingMessage.class);

            while (GamestreamStateMessageType.INITIALIZING.getValue() != initializingMessage.getState()) {
                msg = getSpecificResponseTypeFromQueue(sessionMessageType);
                sessionFragmentMessage = new SessionFragmentMessage(crypto, msg);
                response = new JsonMessage(sessionFragmentMessage.getFragment());
                initializingMessage = Convertor.objectMapper.readValue(response.getJsonString().getValue(), GamestreamStateInitializingMessage.class);
            }
        } catch (IOException e) {
             e.printStackTrace();
        }
        return  msg;
    }

    /**
     * Reads fragments until one's header type equals the requested type and returns it; it blocks
     * for as long as no such fragment arrives.
     */
    private byte[] getSpecificResponseTypeFromQueue(SessionMessageType sessionMessageType) {
        byte[] msg = getMessageFromQueue();

        SessionFragmentMessage message = new SessionFragmentMessage(crypto, msg);
        SessionFragmentMessageHeader header =(SessionFragmentMessageHeader) message.getHeader();
        SessionMessageType responseType = header.getSessionMessageType();

        while (! sessionMessageType.equals(responseType)) {
            msg = getMessageFromQueue();
            message = new SessionFragmentMessage(crypto, msg);
            header =(SessionFragmentMessageHeader) message.getHeader();
            responseType = header.getSessionMessageType();
        }

        return msg;
    }

    /**
     * Every three seconds, starting at once, sends an ACK that requests acknowledgement, with the
     * local sequence number as low watermark, then drains the queue if the send succeeded. The
     * pool has two threads because each tick submits its send to the same executor and blocks on
     * it; with one thread the send would wait behind the tick that waits for it.
     */
    public void startHeartbeat() {
        this.keepAliveExecutor = Executors.newScheduledThreadPool(2);

        this.keepAliveExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Future<Boolean> result = null;


                AckMessage msg = new AckMessage(Convertor.int32ToByteArray(sequenceNumber), new HashSet<byte[]>(), new HashSet<byte[]>());
                msg.getHeader().setChannelIdBytes(XboxClient.CORE_CHANNEL);
                msg.getHeader().setRequestAcknowledge(true);
                result = keepAliveExecutor.submit(sendAsync(msg));

                try {
                    if (result.get()) {
                        synchronized (queueLock) {
                            // Each drained fragment updates serverSequenceNumber and is
                            // acknowledged if requested; the drain cannot run while a send holding
                            // queueLock waits for its reply.
                            while (queue.size() > 0)
                                getMessageFromQueue();
                        }
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    public CryptoContext getCrypto() {
        return crypto;
    }

    public MessageTransport getTransport() {
        return transport;
    }
}
