/*
 * Declares what session messages provide: conversion to and from bytes and access to a
 * SessionMessageHeader, with a public header field to hold it.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

public abstract class SessionMessageBase {

    public SessionMessageHeader header;

    public abstract byte[] serialize();
    public abstract void deserialize(byte[] value);
    public abstract SessionMessageHeader getHeader();

}
