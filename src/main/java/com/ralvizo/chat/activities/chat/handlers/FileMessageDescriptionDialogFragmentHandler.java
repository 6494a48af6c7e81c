/*
 * Callbacks reporting whether sending a file with its comment was confirmed or cancelled.
 */
package com.ralvizo.chat.activities.chat.handlers;

public interface FileMessageDescriptionDialogFragmentHandler {
    void sendingConfirmed(String comment, final String filePath);
    void sendingCancelled();
}
