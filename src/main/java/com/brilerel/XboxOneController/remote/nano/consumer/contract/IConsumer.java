package com.brilerel.XboxOneController.remote.nano.consumer.contract;

/**
 * A consumer of the Nano stream (NanoClient keeps a list of them)
 */
public interface IConsumer {
}
