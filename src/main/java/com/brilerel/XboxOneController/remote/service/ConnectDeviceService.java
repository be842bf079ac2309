/*
 * Produces a Callable that connects to a console and returns an XboxClient. The call builds
 * connection request fragments, sends each one through a MessageTransport on the shared executor,
 * and waits for each send to finish before the next. After the last fragment it blocks on the
 * shared queue for the response and builds an XboxClient that reuses the same executor, listener
 * and queue. The listener is kept on the service rather than in the Callable, so each connectAsync
 * call replaces it for any Callable that has not yet run.
 */
package com.brilerel.XboxOneController.remote.service;

import com.brilerel.XboxOneController.remote.Device;
import com.brilerel.XboxOneController.remote.MessageListener;
import com.brilerel.XboxOneController.remote.XboxClient;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.UuidUtils;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.connection.ConnectionMessageRequest;
import com.brilerel.XboxOneController.remote.messaging.connection.ConnectionMessageResponse;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class ConnectDeviceService {
    private static final Logger Log = Logger.getLogger(ConnectDeviceService.class.getName());
    private ExecutorService executor;
    private MessageListener messageListener;
    /**
     * Source of the connection response bytes, which is also handed on to the resulting
     * XboxClient.
     */
    private BlockingQueue<byte []> queue;

    public ConnectDeviceService (ExecutorService executor, BlockingQueue<byte []> queue) {
        this.queue = queue;
        this.executor = executor;
    }

    public Callable<XboxClient> connectAsync(final Device device,
                                             final String xboxLiveUserHash,
                                             final String xboxLiveAuthorization,
                                             MessageListener messageListener)
    {
        // The Callable reads this field when it runs, not when it is created.
        this.messageListener = messageListener;
        return new Callable<XboxClient>() {
            @Override
            public XboxClient call() throws Exception {
                return connectDevice(device, xboxLiveUserHash, xboxLiveAuthorization );
            }
        };
    }

    private XboxClient connectDevice(Device device, String xboxLiveUserHash, String xboxLiveAuthorization ) {

        // A user hash without an authorization token is rejected. A token without a hash, or
        // neither one, is allowed through.
        if(Convertor.stringIsNotEmpty(xboxLiveUserHash) && !Convertor.stringIsNotEmpty(xboxLiveAuthorization)) {
            throw new IllegalArgumentException("xbx - A user hash needs its authorization token");
        }

        CryptoContext crypto = device.getCrypto();
        MessageTransport messageTransport = new MessageTransport(this.messageListener);

        // Every connect attempt uses a new random client id.
        byte[] clientUuidBytes = UuidUtils.asBytes(UUID.randomUUID());

        ConnectionMessageRequest connectionMessageRequest = new ConnectionMessageRequest(clientUuidBytes, crypto, xboxLiveUserHash, xboxLiveAuthorization );
        List<ConnectionMessageRequest> packets = connectionMessageRequest.generateConnectRequest( 0 );
        for (ConnectionMessageRequest packet : packets) {

            byte[] request = packet.serialize();
            // Submitting and then calling future.get makes the fragment sends strictly sequential.
            Future<Boolean> future = this.executor.submit( messageTransport.sendAsync( request ) );
            try {
                boolean status = future.get();
                // A failed send ends the loop, and the method returns null.
                if ( ! status ) {
                    break;
                }
                // the console answers once all fragments are in
                if ( packet != packets.get( packets.size() - 1 ) ) {
                    continue;
                }

                ConnectionMessageResponse response = new ConnectionMessageResponse( crypto );
                // take() waits with no timeout, so this blocks until something is put on the
                // queue. The response is deserialized with the same crypto context that the
                // request used.
                response.deserialize( this.queue.take() );
                return new XboxClient(device, response.getParticipantId(), crypto, this.executor, this.messageListener, this.queue);

            } catch (InterruptedException | ExecutionException e) {
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag before wrapping the exception, so callers can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("xbx - Connect request failed", e);
            }
        }
        // Reached when a send reports false or the fragment list is empty.
        return null;
    }

}
