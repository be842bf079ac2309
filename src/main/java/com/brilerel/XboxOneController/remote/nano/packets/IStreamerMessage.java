/*
 * Adds access to the streamer header on top of INanoPacket's contract.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

public interface IStreamerMessage extends INanoPacket {
    StreamerHeader getStreamerHeader();
}
