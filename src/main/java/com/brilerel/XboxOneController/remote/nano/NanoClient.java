/*
 * Sets up one game-stream session's protocol and then forwards controller input.
 * initializeProtocolAsync blocks through a fixed sequence: a control handshake, then the video,
 * audio, chat audio and control channels one after another, then a UDP handshake, and finally the
 * input and input feedback channels. The channel objects share the transport, the thread pool and
 * one six-count latch, and the client waits on that latch to decide whether setup finished. After
 * setup, the send methods update the shared NanoController state and push it as a full input
 * frame.
 */
package com.brilerel.XboxOneController.remote.nano;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.nano.channels.AudioChannel;
import com.brilerel.XboxOneController.remote.nano.channels.ChatAudioChannel;
import com.brilerel.XboxOneController.remote.nano.channels.ControlChannel;
import com.brilerel.XboxOneController.remote.nano.channels.InputChannel;
import com.brilerel.XboxOneController.remote.nano.channels.InputFeedbackChannel;
import com.brilerel.XboxOneController.remote.nano.channels.VideoChannel;
import com.brilerel.XboxOneController.remote.nano.consumer.contract.IConsumer;
import com.brilerel.XboxOneController.remote.nano.enums.AudioCodec;
import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.ControllerEventType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.UdpHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioFormat;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class NanoClient {

  private static final Logger Log = Logger.getLogger(NanoClient.class.getName());
  private NanoRdpTransport transport;
  private String address;
  private List<IConsumer> consumers;
  private int sessionTcpPort;
  private int sessionUdpPort;
  /**
   * Handed to all six channel objects. initializeProtocolAsync waits for it to reach zero, and a
   * CountDownLatch cannot be reset.
   */
  private CountDownLatch channelsCountDownLatch = new CountDownLatch(6);
  /**
   * Keeps every button and axis value between calls, so each input frame carries the whole pad
   * state and not just the latest change.
   */
  private NanoController nanoController = new NanoController();
  private boolean protocolInitialized;
  private boolean streamInitialized;
  private GamestreamConfiguration configuration;
  private String sessionId;
  private byte[] connectionId;

  public ControlChannel control;
  public VideoChannel video;
  public ChatAudioChannel chatAudio;
  public AudioChannel audio;
  public InputChannel input;
  public InputFeedbackChannel inputFeedback;
  /**
   * Shared with the transport and used by most of the submit-and-wait steps below.
   */
  private ExecutorService executorService = Executors.newFixedThreadPool(5);

  public NanoClient(String address, GamestreamSession gamestreamSession) {
    this.address = address;
    this.sessionTcpPort = gamestreamSession.getTcpPort();
    this.sessionUdpPort = gamestreamSession.getUdpPort();
    this.transport = new NanoRdpTransport(address, gamestreamSession.getTcpPort(), gamestreamSession.getUdpPort(), executorService);
    this.consumers = new ArrayList<>();
    this.protocolInitialized = false;
    this.streamInitialized = false;
    this.configuration = gamestreamSession.getConfig();
    this.sessionId = gamestreamSession.getSessionId();
    // A random value from 0 to 4999, turned into bytes and sent in the SYN control handshake.
    this.connectionId = Convertor.intToByteArray(new Random().nextInt(5000));
  }

  /**
   * Resets the transport before shutting down the pool; shutdown lets running tasks finish and
   * does not interrupt them.
   */
  public void stop() {
    NanoRdpTransport transport = getTransport();
    if (transport != null) {
      transport.reset();
    }
    if (executorService != null) {
      executorService.shutdown();
    }
  }

  /**
   * Needs input, which openInputChannelAsync sets; before that call, input is null and this throws
   * NullPointerException. Each press or release updates the stored state, then one frame with all
   * current values is sent, stamped with the wall-clock time.
   */
  public void sendCommand(NanoGamepadButton button, boolean isDown) {
    nanoController.handleControllerButtonChange(button, isDown);
    input.sendInputFrame(System.currentTimeMillis(), nanoController);
  }

  // Updates the axis state without sending an input frame
  public void updateAnalog(NanoGamepadAxis axis, float value) {
    nanoController.handleControllerAxisChange(axis, value);
  }

  public void sendAnalog(NanoGamepadAxis axis, float value) {
    nanoController.handleControllerAxisChange(axis, value);
    input.sendInputFrame(System.currentTimeMillis(), nanoController);
  }

  /**
   * Sends the state built up by earlier updateAnalog calls, so several axis changes go out in one
   * frame.
   */
  public void sendAnalog() {
    input.sendInputFrame(System.currentTimeMillis(), nanoController);
  }

  /**
   * Runs on the caller's thread. After the control handshake it waits on the latch for up to 30
   * seconds, even if a later step failed. A NanoException ends the whole process.
   * protocolInitialized becomes true only if the latch reaches zero in time; a timeout or
   * interrupt leaves it false, so a later call runs the sequence again.
   */
  public void initializeProtocolAsync() {
    if (protocolInitialized) {
      System.out.println("xbx - Protocol is already initialized");
      return;
    }

    if (!sendControlHandshakeAsync(connectionId)) {
      System.out.println("xbx - Control handshake was not sent");
      return;
    }

    try {
      if (openChannelsAsync()) {
        if (sendUdpHandshakeAsync()) {
          // Called while protocolInitialized is still false. The check at the top of
          // openInputChannelAsync only prints a message, so the call goes ahead. The 1280 by 720
          // size goes to the input feedback open.
          openInputChannelAsync(1280, 720);
        }
      }
    } catch (NanoException e) {
      e.printStackTrace();
      System.exit(1);
    }

    try {
      // initialized only once every channel has opened
      protocolInitialized = channelsCountDownLatch.await(30, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * openChannels opens all four channels on this thread while it builds its Callable; the
   * submitted task only returns the result already worked out. Any execution failure is printed
   * and counts as false.
   */
  private boolean openChannelsAsync() throws NanoException {

    Future<Boolean> future = executorService.submit(openChannels());
    boolean result = false;
    try {
      result = future.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Each channel is opened only if the previous one opened, and its ChannelOpen reuses the flags
   * of its own ChannelCreate. So the order video, audio, chat audio, control also sets the order
   * in which those ChannelCreate packets are looked for. The result is true only when all four
   * opened.
   */
  private Callable<Boolean> openChannels() {
    boolean videoOpened = false;
    boolean audioOpened = false;
    boolean chatAudioOpened = false;
    boolean controlOpened = false;

    ChannelOpen videoChannelOpenMessage = getChannelOpenMessage(NanoChannel.VIDEO);
    this.video = new VideoChannel(transport, videoChannelOpenMessage, channelsCountDownLatch);
    videoOpened = isChannelOpen(executorService, video.openAsync());

    if (videoOpened) {
      ChannelOpen audioChannelOpenMessage = getChannelOpenMessage(NanoChannel.AUDIO);
      this.audio = new AudioChannel(transport, audioChannelOpenMessage, channelsCountDownLatch);
      audioOpened = isChannelOpen(executorService, audio.openAsync());
    }

    if (audioOpened) {
      ChannelOpen chatAudioChannelOpenMessage = getChannelOpenMessage(NanoChannel.CHAT_AUDIO);
      this.chatAudio = new ChatAudioChannel(transport, chatAudioChannelOpenMessage, channelsCountDownLatch);

      // Only the chat audio open takes a format here: an Opus AudioFormat built from 1 and 24000.
      AudioFormat audioFormat = new AudioFormat(1, 24000, AudioCodec.Opus);
      chatAudioOpened = isChannelOpen(executorService, chatAudio.openAsync(audioFormat));
    }

    if (chatAudioOpened) {
      // Controller
      ChannelOpen controlChannelOpenMessage = getChannelOpenMessage(NanoChannel.CONTROL);
      this.control = new ControlChannel(transport, controlChannelOpenMessage, channelsCountDownLatch);
      controlOpened = isChannelOpen(executorService, control.openAsync());
    }

    if (controlOpened) {
      return new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          return true;
        }
      };
    }
    return new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return false;
      }
    };
  }

  /**
   * Used for handshakes as well as channel opens. It blocks until the callable finishes and turns
   * an interrupt or an exception into false.
   */
  private boolean isChannelOpen(ExecutorService executor, Callable<Boolean> callable) {
    boolean result = false;
    Future<Boolean> future = executor.submit(callable);
    try {
      result = future.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
    return result;
  }

  // Takes packets from the TCP queue until the ChannelCreate for the given channel arrives;
  // all other packets are put back into the queue
  private ChannelOpen getChannelOpenMessage(NanoChannel channel) {
    boolean haveChannelOpen = false;
    while (!haveChannelOpen) {
      // Loops until it finds a match, so the final null is never reached. Packets that do not
      // match go back into the queue and may be taken again on a later pass, so the loop ends only
      // when the wanted ChannelCreate shows up.
      INanoPacket packet = this.transport.getMessageFromTCPQueue();
      boolean isChannelCreate = NanoPayloadType.CHANNEL_CONTROL.equals(packet.getHeader().getPayloadType())
          && packet instanceof ChannelCreate;
      if (isChannelCreate) {
        // The open echoes the create's flags back.
        ChannelOpen openMessage = new ChannelOpen(((ChannelCreate) packet).getFlags());
        if(packet.getNanoChannel() == channel){
          haveChannelOpen = true;
          Log.info(channel + " channel intiailized.");
          return openMessage;
        } else {
          transport.insertToTCPQueue(packet);
        }
      } else {
        transport.insertToTCPQueue(packet);
      }
    }
    return null;
  }

  private boolean sendUdpHandshakeAsync() {
    boolean handshaked;
    // An ACK sent on TCP_BASE; a failed send or an interrupt gives false.
    UdpHandshake udpHandshakeAck = new UdpHandshake(ControlHandshakeType.ACK);
    udpHandshakeAck.setChannel(NanoChannel.TCP_BASE);
    Future<Boolean> future = this.executorService.submit(this.transport.sendAsync(udpHandshakeAck));
    try {
      handshaked = future.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
      handshaked = false;
    }
    return handshaked;
  }

  /**
   * Needs control, which openChannels opens; without it the controller event call throws
   * NullPointerException. The steps are: announce controller 0 as added, fetch the INPUT
   * ChannelCreate, open input, then open input feedback with width and height and complete the
   * input open. The results of the last two steps are not checked, and the fetched ChannelCreate
   * packet is not used.
   */
  public void openInputChannelAsync(int width, int height) throws NanoException {
    if (!protocolInitialized) {
      System.out.println("xbx - Protocol is not initialized");
    }

    boolean inputChannelOpened = false;

    // Input and input feedback share this one ChannelOpen with empty flags, unlike the other
    // channels, whose flags come from their ChannelCreate.
    ChannelOpen openMessage = new ChannelOpen(new byte[0]);
    input = new InputChannel(transport, openMessage, channelsCountDownLatch);
    inputFeedback = new InputFeedbackChannel(transport, openMessage, channelsCountDownLatch);

    boolean controllerAdded;
    Future<Boolean> future = transport.getControlProtoClient().getExecutor().submit(control.sendControllerEventAsync(ControllerEventType.Added, (byte) 0));
    try {
      controllerAdded = future.get();
      if (controllerAdded) {
        transport.getMessageByPayloadTypeAndNanoChannelAndClassName(
            NanoPayloadType.CHANNEL_CONTROL,
            NanoChannel.INPUT,
            ChannelCreate.class.getName());
        inputChannelOpened = isChannelOpen(executorService, this.input.sendOpenAsync());

        if (inputChannelOpened) {
          isChannelOpen(executorService, this.inputFeedback.openAsync(width, height));
          isChannelOpen(executorService, this.input.completeInputOpenAsync());
        }
      }
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
  }

  private boolean sendControlHandshakeAsync(byte[] connectionId) {
    ControlHandshake controlHandshake = new ControlHandshake(ControlHandshakeType.SYN, connectionId);
    controlHandshake.setChannel(NanoChannel.TCP_BASE);
    Callable<Boolean> sendControlHandshake = transport.sendAsync(controlHandshake);
    // Runs on the control proto client's executor, not on the shared pool.
    return isChannelOpen(transport.getControlProtoClient().getExecutor(), sendControlHandshake);
  }

  public NanoRdpTransport getTransport() {
    return transport;
  }

  /**
   * Lets callers wait on, or check, the same latch the channels share.
   */
  public CountDownLatch getChannelsCountDownLatch() {
    return channelsCountDownLatch;
  }
}
