/*
 * Sends and receives datagrams between a local socket and one remote host. The constructor binds
 * the local socket to the same port number it sends to and sets a 300 ms receive timeout. start
 * runs listen on the executor, which passes each non-empty datagram to the callback until stop
 * clears the flag and closes the socket. sendAsync wraps a send in a Callable that runs only when
 * called.
 */
package com.brilerel.XboxOneController.remote.nano.network;

import com.brilerel.XboxOneController.remote.messaging.MessageTransportCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public class UdpClient {

    private static final Logger Log = Logger.getLogger(UdpClient.class.getName());
    /**
     * Receive timeout that makes listen wake at least this often to check listenMessage again.
     */
    private static final int TIMEOUT_MILLIS = 300;

    private ExecutorService executor;
    private final int port;
    private InetAddress address;
    private DatagramSocket socket;

    private boolean listenMessage;

    public ExecutorService getExecutor() {
        return executor;
    }

    public UdpClient(String address, ExecutorService executor, int port) {
        this.executor = executor;
        this.port = port;
        try {
            this.address = InetAddress.getByName(address);
            // Binds locally to the same port number it sends to, so that port must be free on this
            // machine.
            this.socket = new DatagramSocket(this.port);
            this.socket.setSoTimeout(TIMEOUT_MILLIS);
            listenMessage = true;
        } catch (SocketException | UnknownHostException e) {
            e.printStackTrace();
        }
    }
    public void start(MessageTransportCallback messageTransportCallback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                    listen(messageTransportCallback);
            }
        });
    }

    private void listen(MessageTransportCallback messageTransportCallback) {
        // One buffer and one packet serve every receive, and datagrams longer than 2048 bytes are
        // cut to that size.
        byte[] buf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (listenMessage) {
            try {
                socket.receive(packet);
                if (packet.getLength() != 0) {
                    // The bytes are copied out because the next receive overwrites buf.
                    messageTransportCallback.onComplete(Arrays.copyOfRange(packet.getData(),
                            0, packet.getLength()));
                }
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                // I/O errors other than a timeout are printed and the loop keeps going, so after
                // stop closes the socket the loop exits at the next flag check.
                e.printStackTrace();
            }
        }
    }

    public Callable<Boolean> sendAsync(final byte[] message) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return sendMessage(message);
            }
        };
    }

    private boolean sendMessage(byte[] message)  {
        boolean sent;
        try {
            // Every send goes to the address and port given to the constructor.
            DatagramPacket packet = new DatagramPacket(message, message.length, address, port);
                socket.send(packet);
            sent = true;
        } catch (SocketTimeoutException ignored) {
            sent = false;
        } catch (IOException e) {
            sent = false;
            e.printStackTrace();
        }
        return sent;
    }

    public void stop(){
            // Closing the socket makes a waiting receive fail at once instead of after the
            // timeout.
            listenMessage = false;
        if (socket != null) {
            socket.close();
        }
    }
}
