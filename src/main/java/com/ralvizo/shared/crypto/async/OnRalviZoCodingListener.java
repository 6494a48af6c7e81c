/*
 * Callbacks that CodingTask invokes before its work and with its result.
 */
package com.ralvizo.shared.crypto.async;

public interface OnRalviZoCodingListener
{
    public void codingStarted();
    public void codingFinished(final byte[] data);
}
