/*
 * Names the channels a Nano packet can be tagged with, plus UNKNOWN.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum NanoChannel {
    VIDEO,
    AUDIO,
    CHAT_AUDIO,
    CONTROL,
    INPUT,
    INPUT_FEEDBACK,
    TCP_BASE,
    UNKNOWN
}
