package com.ralvizo.chat.activities.chat;

public interface TokenReceiverListener {
    /**
     * Reports whether the token request succeeded, along with the token and url.
     */
    public void tokenReceived(Boolean success, String token, String url);
}
