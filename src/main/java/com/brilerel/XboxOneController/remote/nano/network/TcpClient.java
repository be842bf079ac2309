/*
 * Splits a TCP stream into messages that each carry a 4-byte little-endian length prefix. The
 * constructor resolves the host and connects. start runs listen on the executor, which reads the
 * stream, splits it by the prefixes and passes each message body to the callback, closing the
 * socket if reading fails. sendAsyncPrefixed adds the prefix, and sendAsync wraps a raw write in a
 * Callable that runs only when called. stop clears the loop flag and closes the socket, which ends
 * a blocked read.
 */
package com.brilerel.XboxOneController.remote.nano.network;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.IMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.MessageTransportCallback;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public class TcpClient implements IMessageTransport {

    private static final Logger Log = Logger.getLogger(TcpClient.class.getName());
    private static final int TIMEOUT_MILLIS = 300;

    private ExecutorService executor;
    private final int port;
    private InetAddress address;
    private Socket socket = null;

    /**
     * Loop flag for listen. It becomes true only after the host resolves, so an unresolvable host
     * means listen never enters its loop.
     */
    private boolean listenMessage;

    public ExecutorService getExecutor() {
        return executor;
    }

    public TcpClient(String address, ExecutorService executor, int port) {
        this.executor = executor;
        this.port = port;
        try {
            this.address = InetAddress.getByName(address);
            listenMessage = true;
            // A failed connect leaves socket null, and listen then tries once more through
            // createSocket.
            socket = new Socket(this.address, this.port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void start(MessageTransportCallback messageTransportCallback){
        // The socket is closed only when listen throws NanoException. A remote close, a negative
        // length, a timeout or an OutOfMemoryError ends the task with the socket left open.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listen(messageTransportCallback);
                } catch (NanoException ignored) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public Callable<Boolean> sendAsync(final byte[] message) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return sendMessage(message);
            }
        };
    }

    /**
     * Example: a 10-byte message goes out as 14 bytes, the first four holding the length 10 in the
     * order that listen decodes as little-endian.
     */
    public Callable<Boolean> sendAsyncPrefixed(byte[] message) {
        byte[] prefixedMessage =
                Convertor.concatAll(Convertor.convertToLE(Convertor.int32ToByteArray(message.length)),
                        message);
        return sendAsync(prefixedMessage);
    }

    private boolean sendMessage(byte[] message)  {
        DataOutputStream output = null;
        try {
            // A new wrapper on each call adds no buffering, because DataOutputStream writes the
            // bytes straight through to the socket stream.
            output = new DataOutputStream(socket.getOutputStream());
            output.write(message);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void listen(MessageTransportCallback messageTransportCallback)
            throws NanoException {
        DataInputStream input;
        try {
            if (socket == null) {
                socket = createSocket();
            }
            InputStream inputStream = socket.getInputStream();
            input = new DataInputStream(inputStream);

            while (listenMessage) {
                // A fresh 2048-byte buffer is used on each pass; it grows only when a message runs
                // past the bytes already read.
                byte[] buff = new byte[2048];
                int read = input.read(buff);
                if (read < 0) {
                    // Connection closed by the remote side
                    return;
                }
                if (read != 0) {
                    int endOfPrevMessage = 0;
                    // Each message is prefixed with its 4-byte little-endian length
                    while (endOfPrevMessage < read) {
                        int messageStart = endOfPrevMessage + 4;
                        // a message (or its length prefix) may go on in the next reads
                        if (messageStart > read) {
                            // Example: if a read returns only 2 bytes, readFully blocks for the 2
                            // missing prefix bytes, so a split prefix is joined before it is
                            // decoded.
                            buff = Arrays.copyOf(buff, Math.max(buff.length, messageStart));
                            input.readFully(buff, read, messageStart - read);
                            read = messageStart;
                        }
                        int len = Convertor.byteArrayToInt32LE(Arrays.copyOfRange(buff,
                                endOfPrevMessage, messageStart));
                        // A negative length ends listen with no exception, leaving the socket
                        // open.
                        if (len < 0) {
                            return;
                        }
                        int messageEnd = messageStart + len;
                        if (messageStart > messageEnd) {
                            messageStart = messageEnd;
                        }
                        endOfPrevMessage = messageStart + len;
                        // Example: read is 10 and the prefix at 0 gives a length of 20, so
                        // endOfPrevMessage is 24. The buffer stays at 2048 bytes, readFully waits
                        // for bytes 10 to 23, and read becomes 24, which ends the inner loop after
                        // this message.
                        if (endOfPrevMessage > read) {
                            buff = Arrays.copyOf(buff, Math.max(buff.length, endOfPrevMessage));
                            input.readFully(buff, read, endOfPrevMessage - read);
                            read = endOfPrevMessage;
                        }
                        // Each body is copied into its own array before it is handed to the
                        // callback.
                        messageTransportCallback.onComplete(Arrays.copyOfRange(buff,
                                messageStart, endOfPrevMessage));
                    }
                }
            }
        } catch (OutOfMemoryError | SocketTimeoutException ignored) {
        } catch (IOException e) {
            // Any other I/O error becomes a NanoException, and start then closes the socket. This
            // includes the SocketException raised when stop closes the socket during a read.
            e.printStackTrace();
            throw new NanoException("Couldn't start listen to messages.");
        }
    }

    /**
     * Connects again with the address resolved in the constructor; returns null if the connect
     * fails.
     */
    private Socket createSocket() {
        Socket socket = null;
        try {
            socket = new Socket(address, port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }


    /**
     * Clearing the flag alone does not interrupt a read in progress; closing the socket makes the
     * blocked read throw, which ends the loop.
     */
    public void stop(){
        try {
            listenMessage = false;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
