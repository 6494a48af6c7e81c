/*
 * Operations ChatFragment delegates to its host: sending stored messages with their local row id,
 * file download, open and decrypt, the room and local user remote ids, the connection that gates
 * the send button, and showing last-seen time.
 */
package com.ralvizo.chat.activities.chat;

import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.database.object.LastSeenMessage;

public interface ChatHandler {
    String getChatRoomName();

    void selectImageFromGalleryAndSendMessage();

    void capturePhotoAndSendMessage();

    void sendMessage(String content, String uuid, long localMsgId, Integer type);

    void downloadFile(String fileName, String messageUUID, long messageRemoteId, String token, boolean openAfterSave);

    void openFile(String fileName);

    void decryptFile(String fileName);

    long getChatRoomRemoteId();

    long getLocalUserRemoteId();

    InterModuleCommunication getServerCommunication();

    void setLastSeenTime(LastSeenMessage message);
}
