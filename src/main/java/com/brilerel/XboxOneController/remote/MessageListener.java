/*
 * Owns one UDP socket that sends datagrams to a fixed host on port 5050 and receives its replies,
 * running the receive loop and the sends as tasks on a shared executor. A one-count latch acts as
 * the run flag: while its count is 1 the loop keeps reading and sends go out, and stop() drops it
 * to 0, closes the socket and shuts the executor down.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.common.IMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.MessageTransportCallback;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public class MessageListener implements IMessageTransport {
    private static final Logger Log = java.util.logging.Logger.getLogger(MessageListener.class.getName());

    private final int port = 5050;

    /**
     * The socket is not bound to a fixed port, so the system picks a local one, and replies arrive
     * on this same socket.
     */
    private DatagramSocket socket;
    private InetAddress address;
    private CountDownLatch keepListen = new CountDownLatch(1);
    private ExecutorService executor;


    public MessageListener(String hostname, ExecutorService executor) throws NanoException {
        try {
            this.executor = executor;
            this.address = InetAddress.getByName(hostname);
            this.socket = new DatagramSocket();
        } catch (SocketException | UnknownHostException e) {
            // A failed host lookup and a failed socket creation both end up as this one exception.
            throw new NanoException("Couldn't start listen to messages.");
        }
    }

    public void stop() {
        // Counting down before the close lets the receive loop see count 0 and exit once the close
        // wakes it.
        keepListen.countDown();
        socket.close();
        // The executor is passed in by the caller but is shut down here, so it accepts no further
        // tasks from anything that shares it.
        executor.shutdown();
    }

    //This method starts listening for messages on the UDP client
    public void start(final MessageTransportCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listen(callback);
            }
        });
    }

    //This method sends a given byte array to the UDP client
    public void send(final byte[] message,final MessageTransportCallback callback) {
         executor.execute(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
                // onComplete receives an empty array whether or not the send succeeded.
                callback.onComplete(new byte[0]);
            }
        });
    }

    /**
     * Returns the send as an unrun Callable, so nothing is sent until a caller submits or calls
     * it.
     */
    public Callable<Boolean> send(final byte[] message) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sendMessage(message);
            }
        };
    }

    private boolean sendMessage(byte[] message) {
        try {
            // Ensures socket is initialized.
            while (socket == null)
            {

            }
            // After stop() the message is dropped without sending, yet true is still returned.
            if (keepListen.getCount() == 1) {
                DatagramPacket packet = new DatagramPacket(message, message.length, address, port);
                socket.send(packet);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void listen(MessageTransportCallback callback) {
        byte[] buf;
        while (keepListen.getCount() == 1) {
            try {
                // Datagrams longer than 2048 bytes are cut to this size by the socket.
                buf = new byte[2048];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                // Empty datagrams are skipped, and the rest are copied down to their actual length
                // before delivery.
                if (packet.getLength() != 0) {
                    callback.onComplete(Arrays.copyOfRange(packet.getData(), 0, packet.getLength()));
                }
                
            } catch (SocketTimeoutException te){
                // Timed out without data; keep listening
            } catch (IOException e) {
                // Other I/O errors, including the one raised when stop() closes the socket, are
                // printed, and the loop then re-checks the latch.
                e.printStackTrace();
            }
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
