/*
 * Maps wire channel IDs to NanoChannel values for one stream. ChannelCreate packets add entries,
 * ChannelClose packets remove them, and lookups go either by ID or by channel. Keys are hex
 * strings of the ID bytes because byte arrays use identity equality and would not match as HashMap
 * keys.
 */
package com.brilerel.XboxOneController.remote.nano;

import android.os.Build;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelClose;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class NanoChannelContext {

  private static final Logger Log = Logger.getLogger(NanoChannelContext.class.getName());

  private HashMap<String, NanoChannel> nanoChannelHashMap = new HashMap<>();

  public NanoChannelContext() {
    // ID 00 00 maps to TCP_BASE from construction, so that channel resolves before any
    // ChannelCreate is registered.
    nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{0x00, 0x00}), NanoChannel.TCP_BASE);
  }

  public NanoChannelContext(boolean registerAll) {
    nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{0x00, 0x00}), NanoChannel.TCP_BASE);

    if(registerAll){
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{}), NanoChannel.VIDEO);
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{}), NanoChannel.AUDIO);
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{}), NanoChannel.CHAT_AUDIO);
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{}), NanoChannel.CONTROL);
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{0x04, 0x04}), NanoChannel.INPUT);
      nanoChannelHashMap.put(Convertor.bytesToHex(new byte[]{0x04, 0x05}), NanoChannel.INPUT_FEEDBACK);
    }
  }

  /**
   * Scans the entries in order and turns the matching hex key back into bytes. If one channel is
   * stored under two IDs, HashMap iteration order decides which ID is returned. Returns null when
   * the channel is absent.
   */
  public byte[] getChannelId(NanoChannel channel) {
    // find channel ID
    for(Map.Entry<String, NanoChannel> entry : this.nanoChannelHashMap.entrySet()){
      if(entry.getValue().equals(channel)){
        return Convertor.hexStringToByteArray(entry.getKey());
      }
    }
    System.out.println("xbx - NanoChannel {channel} is not registered: " + channel);
    return null;
  }

  public NanoChannel getChannel(byte[] channelId) {
    // getOrDefault needs API 24, so older devices use containsKey to get the same result. An ID
    // stored with a null channel returns null, not UNKNOWN.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return nanoChannelHashMap.getOrDefault(Convertor.bytesToHex(channelId), NanoChannel.UNKNOWN);
    }
    String key = Convertor.bytesToHex(channelId);
    if(nanoChannelHashMap.containsKey(key)){
      return nanoChannelHashMap.get(key);
    }
    return NanoChannel.UNKNOWN;
  }

  public void registerChannel(ChannelCreate packet) {
    byte[] channelId = packet.getHeader().getChannelId();
    // An unsupported class name gives null here, and that null is still stored under the packet's
    // ID.
    NanoChannel channel = NanoChannelClass.getIdByClassName(packet.getName());
    registerChannel(channelId, channel);
  }

  private void registerChannel(byte[] channelId, NanoChannel channel) {
    this.nanoChannelHashMap.put(Convertor.bytesToHex(channelId), channel);
  }

  public boolean unregisterChannel(ChannelClose packet) {
    return unregisterChannel(packet.getHeader().getChannelId());
  }

  private boolean unregisterChannel(byte[] channelId) {
    // Returns false if the ID was never registered, and also if it was stored with a null channel.
    return this.nanoChannelHashMap.remove(Convertor.bytesToHex(channelId)) != null;
  }
}
