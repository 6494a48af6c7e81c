/*
 * Fieldless event type; an instance carries no data beyond its class.
 */
package com.ralvizo.shared.base;

public class IsApplicationOfForegroundEvent {

    public IsApplicationOfForegroundEvent() {
    }
}
