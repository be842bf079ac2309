/*
 * Callback reporting whether a connection is up; the type parameter T is not used by its single
 * method.
 */
package com.brilerel.XboxOneController.remote.service;

public interface IsConnectedCallback<T> {
    void onComplete(boolean isConnected);
}
