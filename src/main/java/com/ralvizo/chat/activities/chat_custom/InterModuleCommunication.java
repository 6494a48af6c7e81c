package com.ralvizo.chat.activities.chat_custom;

import android.content.Context;

import com.ralvizo.chat.activities.chat.TokenReceiverListener;
import com.ralvizo.chat.shared.MessageChatSocketObject;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;

/**
 * Communication between SC chat module and other modules
 */
public interface InterModuleCommunication {
    //<editor-fold desc="State getters for chat module">
    /**
     * @return chat socket bus connection state
     */
    public boolean isConnected();
    //</editor-fold>

    //<editor-fold desc="Methods called from chat module to central module/activity/fragment">

    public void tryToReconnect(Context context);

    /**
     * Open startup activity
     */
    public void startStartupActivity(Context context);

    /**
     * Handle call intent received in chat module
     */
    public void handleCallIntentInChatModule(MessageChatSocketObject messageChatSocketObject, Context context);
    //</editor-fold>

    //<editor-fold desc="Chat only methods">
    public void sendDeleteChatRoomRequest(Integer chatRoomId);
    //</editor-fold>

    //<editor-fold desc="Actions (uploading, downloading, decrypt file, message sending)">
    public void uploadFile(File file, long chatRoomRemoteId, String messageUUID, String token, Context context);

    public void downloadFile(String fileName, String messageUUID, String token, long messageRemoteId, Context context, boolean openAfterSave);

    public void decryptFile(String originalFileName, Context context);

    public void openFile(final String originalFileName, Context context);

    /**
     * chatRoomRemoteId, localUserRemoteId and localMessageId are primitives. Only messageType,
     * an Integer, can be null.
     */
    public void sendMessage(long chatRoomRemoteId, long localUserRemoteId, String messageText, String uuid, long localMessageId, Integer messageType, Context context);

    /**
     * Declares the checked FileSystemHelper.FileIsTooBigException, so every caller must catch or
     * rethrow it.
     */
    public void sendFileMetadataMessage(TokenReceiverListener tokenReceiverListener, Long chatRoomId, File fileToUpload, String comment, Context context) throws FileSystemHelper.FileIsTooBigException;
    //</editor-fold>
}
