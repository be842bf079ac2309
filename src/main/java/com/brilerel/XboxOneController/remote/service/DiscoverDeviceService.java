/*
 * Finds a console by sending a discovery request over UDP to port 5050 at a fixed address and
 * turning the first non-empty reply into a Device. getDevice wraps the blocking exchange in a
 * Callable that a caller can run on its own executor. If every retry times out, the result is
 * null.
 */
package com.brilerel.XboxOneController.remote.service;

import com.brilerel.XboxOneController.remote.Device;
import com.brilerel.XboxOneController.remote.messaging.discovery.DiscoveryMessageRequest;
import com.brilerel.XboxOneController.remote.messaging.discovery.DiscoveryMessageResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class DiscoverDeviceService {
    private final String address;
    private final Executor executor;

    public DiscoverDeviceService(String address, Executor executor) {
        this.address = address;
        this.executor = executor;
    }

    public Callable<Device> getDevice() {
        return new Callable<Device>() {
            @Override
            public Device call() throws Exception {
                return getDeviceSynchronous();
            }
        };
    }

    private Device getDeviceSynchronous() {
        DiscoveryMessageRequest discoveryMessageRequest = new DiscoveryMessageRequest();
        // sendMessage returns null only after all tries have failed.
        byte[] output = sendMessage( discoveryMessageRequest.serialize(), this.address);
        if (output == null) {
            return null;
        }

        DiscoveryMessageResponse discoveryMessageResponse = new DiscoveryMessageResponse();
        discoveryMessageResponse.deserialize(output);
        // The Device keeps the address that was queried, not one taken from the reply.
        return new Device(discoveryMessageResponse, address);

    }

    /**
     * Retries on IOException with up to 7 counted tries. Each try uses a fresh socket with a 300
     * ms receive timeout, so timeouts alone take about 7 × 300 = 2100 ms before giving up. A
     * zero-length reply does not use up a try; the loop simply sends again.
     */
    private static byte[] sendMessage(byte[] body, String address) {
        byte[] output = null;
        boolean isStillTrying = true;
        int remainingTries = 7;
        while (isStillTrying) {
            // try-with-resources closes the socket after every attempt, including the successful
            // one that breaks out of the loop.
            try(DatagramSocket clientSocket = new DatagramSocket()){
                clientSocket.setSoTimeout(300);
                InetAddress consoleAddress = InetAddress.getByName(address);

                // discovery port
                DatagramPacket sendPkt = new DatagramPacket(body, body.length, consoleAddress, 5050 );
                clientSocket.send(sendPkt);

                // UDP discards any part of a datagram beyond 2048 bytes.
                byte[] buffer = new byte[2048];
                DatagramPacket recvPkt = new DatagramPacket(buffer, buffer.length);
                clientSocket.receive(recvPkt);

                if (recvPkt.getLength() == 0)
                {
                    System.out.println("xbx - Read zero bytes");
                } else
                {
                    output = Arrays.copyOfRange(recvPkt.getData(), 0, recvPkt.getLength());
                    break;
                }
            }
            catch (IOException e)
            {
                System.out.println("xbx - timeout in try num: " + remainingTries );
                // Pre-decrement: the seventh failure brings the count to 0 and ends the loop.
                if(--remainingTries == 0){
                    System.out.println("xbx - timeout in try num: " + remainingTries + ". EXITING!");
                    isStillTrying = false;
                }
                e.printStackTrace();
            }
        }
        return output;
    }
}
