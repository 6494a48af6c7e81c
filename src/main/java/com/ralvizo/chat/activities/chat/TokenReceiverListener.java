package com.ralvizo.chat.activities.chat;

public interface TokenReceiverListener {
    /**
     * Reports whether the token request succeeded, along with the message UUID and the token.
     */
    public void tokenReceived(Boolean success, String messageUUID, String token);
}
