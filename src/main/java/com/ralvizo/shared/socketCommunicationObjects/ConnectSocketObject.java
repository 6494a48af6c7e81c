/*
 * Declares a final class with no fields or methods, so it cannot be subclassed and carries no
 * data.
 */
package com.ralvizo.shared.socketCommunicationObjects;

public final class ConnectSocketObject {
}
