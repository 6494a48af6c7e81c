/*
 * File actions a chat message row can ask for, which ChatFragment implements and passes to its
 * ChatAdapter as itself.
 */
package com.ralvizo.chat.activities.chat;

public interface FileDownloadHandler {
    void downloadFile(String fileName, String messageUUID, long messageRemoteId, String token, boolean openAfterSave);

    void openFile(String fileName);

    void decryptFile(String fileName);

}
