/*
 * Contract for reply objects that report whether the request they answer succeeded.
 */
package com.ralvizo.shared.socketCommunicationObjects;

public interface ResponseObject {

    boolean wasRequestSuccessFull();

}
