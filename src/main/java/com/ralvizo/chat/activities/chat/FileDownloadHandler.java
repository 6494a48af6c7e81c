package com.ralvizo.chat.activities.chat;

/**
 * File actions that ChatFragment passes straight on to ChatHandler.
 */
public interface FileDownloadHandler {
    void downloadFile(String fileRemoteId, String fileName, long roomRemoteId, String roomName, boolean encrypted);

    void openFile(String fileName);

    void decryptFile(String fileName);

}
