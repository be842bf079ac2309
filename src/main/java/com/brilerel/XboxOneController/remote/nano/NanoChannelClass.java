/*
 * Maps channel class-name strings, as read from ChannelCreate packet names by NanoChannelContext,
 * to NanoChannel values.
 */
package com.brilerel.XboxOneController.remote.nano;

import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;

public class NanoChannelClass {

	// Channels Classes
	public static final String Video = "Microsoft::Rdp::Dct::Channel::Class::Video";
	public static final String Audio = "Microsoft::Rdp::Dct::Channel::Class::Audio";
	public static final String ChatAudio = "Microsoft::Rdp::Dct::Channel::Class::ChatAudio";
	public static final String Control = "Microsoft::Rdp::Dct::Channel::Class::Control";
	public static final String Input = "Microsoft::Rdp::Dct::Channel::Class::Input";
	/**
	 * The space inside "Input Feedback" is part of the name; matching is exact and case-sensitive.
	 */
	public static final String InputFeedback = "Microsoft::Rdp::Dct::Channel::Class::Input Feedback";
	public static final String TCPBase = "Microsoft::Rdp::Dct::Channel::Class::TcpBase";

	
	/**
	 * A null argument throws NullPointerException, as any String switch does. An unknown name is
	 * printed and gives null, and the registering caller then stores that null as the channel for
	 * the packet's ID.
	 */
	public static NanoChannel getIdByClassName(String cls) {
		switch (cls) {
		case Video:
			return NanoChannel.VIDEO;
		case Audio:
			return NanoChannel.AUDIO;
		case ChatAudio:
			return NanoChannel.CHAT_AUDIO;
		case Control:
			return NanoChannel.CONTROL;
		case Input:
			return NanoChannel.INPUT;
		case InputFeedback:
			return NanoChannel.INPUT_FEEDBACK;
		case TCPBase:
			return NanoChannel.TCP_BASE;
		default:{
		    System.out.println("xbx - Unsupported ChannelClass " + cls);
			return null;
		}
		}
	}

}
