/*
 * Has no constructor or setters, so its fields stay null until something writes them directly. A
 * JSON mapper filling fields by name is one such writer, which is why the names must match the
 * JSON keys.
 */
package com.ralvizo.chat.database.object;

/**
 * The text of a FILE_TRANSFER message, as JSON. fileName, thumbnail and description carry the
 * same names as the metadata the sender posts; messageUUID and token identify the stored file for
 * the download.
 */
public class FileChatMessage {

    String fileName;
    String thumbnail;
    String description;
    String messageUUID;
    String token;

    public String getFileName() {
        return fileName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getMessageUUID() {
        return messageUUID;
    }

    public String getToken() {
        return token;
    }
}
